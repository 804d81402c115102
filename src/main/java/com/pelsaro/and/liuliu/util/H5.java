/*
 * Collects the web page addresses the app opens, each built by appending a path to the base in h.
 * As interface fields they are implicitly public static final. Each is a concatenation of string
 * constants, so the compiler inlines its value into every class that reads it, and a change here
 * needs those classes rebuilt as well.
 */
package com.pelsaro.and.liuliu.util;

public interface H5 {

    /**
     * Base for every other constant, so changing it moves every page at once.
     */
    String h = "https://h5.app.example/topspeed";

    String login_url = h + "/html/account_login.html";

    String appstart = h + "/html/appstart.html";

    String tasks  = h + "/html/tasks.html";

    String user_account  = h + "/html/user/account.html";
    String user_link  = h + "/html/user/my_link.html";
    String user_money_in  = h + "/html/user/money_in.html";
    String user_money_out  = h + "/html/user/money_out.html";

    /**
     * Each task group below keeps its pages in one folder under /html and follows the same index,
     * start, submit, history and detail naming. Adding a page means copying that pattern in the
     * matching folder.
     */
    String taobao_index  = h + "/html/taobao/taobao_index.html";
    String taobao_start  = h + "/html/taobao/taobao_start.html";
    String taobao_submit  = h + "/html/taobao/taobao_submit.html";
    String taobao_history  = h + "/html/taobao/taobao_history.html";
    String taobao_history_detail = h + "/html/taobao/taobao_history_detail.html";

    String book_index  = h + "/html/book/book_index.html";
    String book_start  = h + "/html/book/book_start.html";
    String book_submit  = h + "/html/book/book_submit.html";
    String book_audit  = h + "/html/book/book_audit.html";


    String huoshan_index  = h + "/html/huoshan/huoshan_index.html";
    String huoshan_start  = h + "/html/huoshan/huoshan_start.html";
    String huoshan_submit  = h + "/html/huoshan/huoshan_submit.html";
    String huoshan_history  = h + "/html/huoshan/huoshan_history.html";
    String huoshan_history_list  = h + "/html/huoshan/huoshan_history_list.html";
    String huoshan_history_detail = h + "/html/huoshan/huoshan_history_detail.html";
    /**
     * The person group adds show, change and change-list pages, kept in the same folder as the
     * task pages.
     */
    String huoshan_person = h + "/html/huoshan/huoshan_person.html";
    String huoshan_person_show = h + "/html/huoshan/huoshan_person_show.html";
    String huoshan_person_changelist = h + "/html/huoshan/huoshan_person_changelist.html";
    String huoshan_person_change = h + "/html/huoshan/huoshan_person_change.html";
    String huoshan_audit  = h + "/html/huoshan/huoshan_audit.html";
    String teach_huoshan_att  = h + "/html/huoshan/teach_huoshan_att.html";
    String teach_huoshan_att_search  = h + "/html/huoshan/teach_huoshan_att_search.html";

    String douyin_index  = h + "/html/douyin/douyin_index.html";
    String douyin_start  = h + "/html/douyin/douyin_start.html";
    String douyin_submit  = h + "/html/douyin/douyin_submit.html";
    String douyin_history  = h + "/html/douyin/douyin_history.html";
    String douyin_history_detail = h + "/html/douyin/douyin_history_detail.html";
    String douyin_person = h + "/html/douyin/douyin_person.html";
    String douyin_person_show = h + "/html/douyin/douyin_person_show.html";
    String douyin_person_changelist = h + "/html/douyin/douyin_person_changelist.html";
    String douyin_person_change = h + "/html/douyin/douyin_person_change.html";
    String teach_douyin_att_search  = h + "/html/douyin/teach_douyin_att_search.html";
    String douyin_install  = h + "/html/douyin/douyin_install.html";
    String douyin_audit  = h + "/html/douyin/douyin_audit.html";

    /**
     * Unlike its neighbours, this path has no /html prefix and no .html suffix.
     */
    String douyin_leadsetting  = h + "/douyin/leadsetting";

    String shot_index  = h + "/html/shot/shot_index.html";
    String shot_start  = h + "/html/shot/shot_start.html";
    String shot_submit  = h + "/html/shot/shot_submit.html";
    String shot_history_list = h + "/html/shot/shot_history_list.html";
    String shot_history_detail = h + "/html/shot/shot_history_detail.html";

    String fast_index  = h + "/html/fast/fast_index.html";
    String fast_start  = h + "/html/fast/fast_start.html";
    String fast_submit  = h + "/html/fast/fast_submit.html";
    String fast_history  = h + "/html/fast/fast_history.html";
    String fast_history_detail  = h + "/html/fast/fast_history_detail.html";
    String fast_person  = h + "/html/fast/fast_person.html";
    String fast_person_change  = h + "/html/fast/fast_person_change.html";
    String fast_person_changelist  = h + "/html/fast/fast_person_changelist.html";
    String fast_person_show  = h + "/html/fast/fast_person_show.html";
    String fast_install = h + "/html/fast/fast_install.html";
    String fast_audit = h + "/html/fast/fast_audit.html";

    /**
     * Field names here do not match the file names: the start and submit constants point at
     * wxvideo pages, while index and history use wx.
     */
    String wx_task = h + "/html/wxtask/wx_index.html";
    String wx_task_start = h + "/html/wxtask/wxvideo_start.html";
    String wx_task_submit = h + "/html/wxtask/wxvideo_submit.html";
    String wx_task_history = h + "/html/wxtask/wx_history.html";

    /**
     * These two paths also lack the .html suffix that most constants here carry.
     */
    String student_index = h + "/html/student/index";
    String student_list = h + "/html/student/student_list";

    /**
     * Sits in the user folder, next to the account pages above.
     */
    String news_detail = h + "/html/user/news_detail.html";

}
