/*
 * Holds one page of deposit bills; each bill adds store, payer, pay type and reprint details to
 * the DepositBarcodeBean fields.
 */
package com.zalvivel.lfys.mpv.bean;

import java.io.Serializable;
import java.util.List;

public class DepositBillListBean extends BaseListBean implements Serializable {
    public List<DepositBillBean> lists;

    /**
     * This is a non-static inner class, so each bill keeps a link to an enclosing list instance.
     */
    public class DepositBillBean extends DepositBarcodeBean implements Serializable {
        /**
         * Starts false for bills read into the list.
         */
        public boolean isReprint = false;//是否补打标志

        public String mid;
        public String cdid;
        public String shopname;
        public String nickname;
        public String bank_type;
        public String paytype;
        public String m_paytype;//付款方式
        public String company;
        public String remarks;

    }
}
