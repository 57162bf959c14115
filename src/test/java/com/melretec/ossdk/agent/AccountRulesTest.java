/*
 * Checks the rules the login and registration screens rely on, without driving the screens. It
 * covers which server replies count as success, and how the three saved-record lists of
 * AccountUtil order, cap, replace, remove and reload accounts. It also checks that Base64Utils and
 * LanguageUtil serialization round-trip bytes and a UserInfo.
 */
package com.melretec.ossdk.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melretec.ossdk.agent.account.ApiResponse;
import com.melretec.ossdk.agent.account2.UserAccountAdapter;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.Base64Utils;
import com.melretec.ossdk.agent.util.LanguageUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** The rules under the login and registration screens: server replies, the saved-record lists and their stored form. */
public class AccountRulesTest extends SdkTestBase {

    @Test
    public void apiResponseSucceedsOnlyOnCodeOneAndReadsData() {
        // Success needs code 1, given as a number or as the string "1". Missing data fields read
        // as "" or 0, and a non-JSON or empty reply is a failure, not an exception.
        ApiResponse ok = new ApiResponse("{\"code\":1,\"message\":\"success\",\"data\":{\"userid\":\"42\",\"unionid\":\"7\"}}");
        assertTrue(ok.isSuccess());
        assertEquals("42", ok.getString("userid"));
        assertEquals(7, ok.getInt("unionid"));
        assertEquals("", ok.getString("token"));
        assertEquals(0, ok.getInt("missing"));
        assertTrue(new ApiResponse("{\"code\":\"1\",\"data\":{}}").isSuccess());
        for (String reply : new String[]{"{\"code\":-2303,\"data\":{}}", "{\"code\":0}", "{\"data\":{}}", "<html>", ""}) {
            assertFalse(reply, new ApiResponse(reply).isSuccess());
        }
    }

    private static UserInfo user(String id) {
        UserInfo user = new UserInfo();
        user.setUserId(id);
        user.setEmail(id + "@example.com");
        return user;
    }

    private static List<String> ids(List<UserInfo> users) {
        List<String> ids = new ArrayList<>();
        users.forEach(u -> ids.add(u.getUserId()));
        return ids;
    }

    /** Forgets the list kept in memory, as a new start of the game would. */
    private static void forget(String field) throws Exception {
        // The lists are static caches in AccountUtil; nulling one makes the next getter read the
        // stored copy.
        Field f = AccountUtil.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs one scenario on one list. The field name labels failures and is the cache that forget
     * clears.
     */
    private static void checkList(String field, Consumer<UserInfo> add, Consumer<UserInfo> remove,
                                  Supplier<List<UserInfo>> get) throws Exception {
        for (String id : new String[]{"1", "2", "3", "4"}) {
            add.accept(user(id));
        }
        // Adding 1, 2, 3 and 4 keeps only the three newest, newest first, so 1 is dropped.
        assertEquals(field, List.of("4", "3", "2"), ids(get.get()));
        UserInfo again = user("2");
        again.setEmail("new@example.com");
        add.accept(again);
        // Re-adding id 2 with another email moves it to the front instead of duplicating it, since
        // UserInfo equality uses userId only: 2, 4, 3.
        assertEquals(field, List.of("2", "4", "3"), ids(get.get()));
        remove.accept(user("4"));
        // Removal works with a fresh object carrying the same id. After the cache is forgotten,
        // the stored list is 2, 3 and record 2 holds the later email, so the replacement was
        // persisted.
        forget(field);
        List<UserInfo> stored = get.get();
        assertEquals(field, List.of("2", "3"), ids(stored));
        assertEquals(field, "new@example.com", stored.get(0).getEmail());
    }

    @Test
    public void savedRecordsPopupWithoutTheCurrentUserTakesNoList() {
        // A null list gives the adapter zero rows rather than failing.
        UserAccountAdapter adapter = new UserAccountAdapter(RuntimeEnvironment.getApplication(), user("1"));
        adapter.setUsers(null);
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void savedRecordListsKeepThreeNewestFirstAndSurviveRestart() throws Exception {
        checkList("userRecords", AccountUtil::addUserRecord, AccountUtil::removeUserRecord, AccountUtil::getUserRecords);
        checkList("phoneLoginRecords", AccountUtil::addPhoneRecord, AccountUtil::removePhoneRecord, AccountUtil::getPhoneRecords);
        checkList("quickLoginRecords", AccountUtil::addQuickRecord, AccountUtil::removeQuickRecord, AccountUtil::getQuickRecords);
    }

    @Test
    public void savedRecordsRoundTripThroughBase64() throws Exception {
        Random random = new Random(5);
        // Lengths 0 to 7 cover every padding case against java.util.Base64, and the fixed seed
        // makes runs repeat.
        for (int length = 0; length < 8; length++) {
            byte[] bytes = new byte[length];
            random.nextBytes(bytes);
            String encoded = new String(Base64Utils.encode(bytes));
            assertEquals(Base64.getEncoder().encodeToString(bytes), encoded);
            assertArrayEquals(bytes, Base64Utils.decode(encoded));
        }
        UserInfo user = user("9");
        user.setPassword("secret1");
        user.setAreaCode("+82");
        user.setPhoneNum("1012345678");
        user.setTag(1);
        user.setQuickLogin(false);
        // Serialization keeps password, area code, phone, tag and a false quick-login flag.
        UserInfo back = (UserInfo) LanguageUtil.deserialize(LanguageUtil.serialize(user));
        assertEquals("9", back.getUserId());
        assertEquals("secret1", back.getPassword());
        assertEquals("+82", back.getAreaCode());
        assertEquals("1012345678", back.getPhoneNum());
        assertEquals(1, back.getTag());
        assertFalse(back.isQuickLogin());
    }
}
