/*
 * Supplies fixed menu tables as groups of parallel public arrays. The same index in each image,
 * text and url array of a group describes one entry, as img1[1], text1[1] and url1[1] do.
 */
package com.zalmevex.yb.hhxy.model.data;

public class ListData {
    public String[] img1 = {"mobile_gzcx", "mobile_tzgg", "mobile_hiuyi","mobile_bmxx"};
    public String[] text1 = {"工资查询", "通知公告", "会议公告","部门信息"};
    public String[] url1 = {"", "http://portal.school.example:8089/ggxx_new/list_ggxx_welcome.jsp?zjh=100000000&homeID=1&notemplate",
            "http://portal.school.example:8089/ggxx_new/list_ggxx_welcome.jsp?zjh=100000000&homeID=2&notemplate",
            "http://portal.school.example:8089/ggxx_new/list_ggxx_welcome.jsp?zjh=100000000&homeID=3&notemplate"};

    public String[] img = {"mobilestu_kbcx", "mobilestu_cjcx"};
    public String[] text = { "课表查询", "成绩查询"};
    public String[] url = {"", ""};

    /**
     * Groups 2 and 3 have text and url arrays but no image names. Within every group the arrays
     * must keep the same length and order, because nothing here checks them.
     */
    public String[] text2 = { "新闻中心", "资源动态"};
    public String[] url2 = {"http://libnews.school.example/16520/list.htm", "http://libnews.school.example/16521/list.htm"};

    public String[] text3 = {"最新资讯", "校园风光", "招生信息","就业信息"};
    public String[] url3 = {"http://www.college.example/xyxw/list.htm", "http://www.college.example/s/1/t/84/p/1/c/478/d/492/list.htm",
    "http://admissions.school.example/","http://jobs.school.example/"};

    public String[] img4 = {"mobile_tzgg", "ydzq"};
    public String[] text4 = { "通知公告", "移动专区"};
    public String[] url4 = {"http://www.school.example/s/1/t/84/p/12/list.htm", "http://www.college.example/s/1/t/84/p/1/c/478/d/492/list.htm"};
}
