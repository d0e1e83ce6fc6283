/*
 * Checks ACache's storage of strings and serializable objects, the JSON status test in
 * Utils.state, and how Utils.getListData pairs titles and URLs with ids.
 */
package com.zalmevex.yb.hhxy.model.utils;

import com.zalmevex.yb.hhxy.AppTestCase;
import com.zalmevex.yb.hhxy.model.bean.PicEntity;
import com.zalmevex.yb.hhxy.model.bean.UserInfoBean;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UtilsTest extends AppTestCase {

    @Test
    public void aCacheKeepsStringsAndObjects() {
        ACache.get(app()).put("text", "校园 {\"status\":\"true\"}");
        // A second put under the same key replaces the first value.
        ACache.get(app()).put("text", "第二次");
        UserInfoBean user = new UserInfoBean();
        user.setUsername("t001");
        user.setUsertype("teacher");
        ACache.get(app()).put("user", user);
        ACache cache = ACache.get(app());
        assertEquals("第二次", cache.getAsString("text"));
        UserInfoBean back = (UserInfoBean) cache.getAsObject("user");
        assertEquals("t001", back.getUsername());
        assertEquals("teacher", back.getUsertype());
        // A missing key gives null from both getters instead of throwing.
        assertNull(cache.getAsString("absent"));
        assertNull(cache.getAsObject("absent"));
    }

    @Test
    public void stateAndListDataRules() {
        Utils utils = Utils.getInstance();
        // Only a status of "true" passes; a status of "false", a missing status, and a reply that
        // is not JSON all give false.
        assertTrue(utils.state("{\"status\":\"true\",\"data\":[]}"));
        assertFalse(utils.state("{\"status\":\"false\"}"));
        assertFalse(utils.state("{\"msg\":\"用户不存在\"}"));
        assertFalse(utils.state("<html>502</html>"));

        String[] text = {"成绩查询", "课表查询"};
        String[] url = {"u1", "u2"};
        // Without ids, each entry's id is its index as a string, so entry 1 gets "1".
        List<PicEntity> plain = utils.getListData(null, text, url);
        assertEquals("1", plain.get(1).getId());
        assertEquals("课表查询", plain.get(1).getTitle());
        assertEquals("u2", plain.get(1).getUrl());
        // When ids are given, entry i takes ids[i] in place of its index.
        assertEquals("mobilestu_kbcx", utils.getListData(new String[]{"mobilestu_cjcx", "mobilestu_kbcx"}, text, url).get(1).getId());
    }
}
