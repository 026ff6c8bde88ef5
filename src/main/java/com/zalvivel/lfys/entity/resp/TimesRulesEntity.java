/*
 * Wraps a status, an info text and a list of count-based rules.
 */
package com.zalvivel.lfys.entity.resp;

import java.util.List;

public class TimesRulesEntity {


    public String info;
    public String status;
    public List<TimesRules> data;

    /**
     * Being a non-static inner class, each TimesRules instance belongs to an enclosing
     * TimesRulesEntity.
     */
    public class TimesRules {

        public String id;
        public String csid;
        public String title;
        public String money;
        public String times;
        public String token;
        public String first;
        public String status;
        public String starttime;
        public String endtime;
    }
}
