/*
 * Groups the app's code tables as nested enums, each constant pairing a display label or a bare
 * code with the value used elsewhere for it. The label-bearing enums expose a static getName(id)
 * that scans values() in declaration order and returns the label of the constant whose id equals
 * the given string. When nothing matches, getName returns an empty string, except in MPayType,
 * which returns a fixed label. The code-only enums instead override toString to yield their code.
 */
package com.zalvivel.lfys.util;

public class EnumUtil {

	/**
	 * Refund states keyed by string codes 0 to 2. Ids are compared as strings, so "00" matches
	 * nothing.
	 */
	public static enum RefundStatus {
		
		REFUNDING("退款中","0"),
		REFUNDED("退款成功","1"),
		REFUND_FAIL("退款失败","2");

		private String name;
		private String id;
		private RefundStatus(String name,String id) {
			this.name=name;
			this.id=id;
		}
		public String getName() {
			return name;
		}
		public String getId() {
			return id;
		}
		
		/**
		 * Calls equals on the constant's id, so a null id matches nothing and yields an empty
		 * string. For example, getName("1") returns REFUNDED's label.
		 */
		public static String getName(String id){
			for (RefundStatus status : values()) {
				if(status.getId().equals(id)){
					return status.getName();
				}
			}
			return "";
		}
	}
	
	public static enum Type {
		
		OFFLINE("线下支付","1"),
		ONLINE("在线商城","2"),
		FOOD("餐饮订单","3"),
		ADMIN("管理员调整","99");

		private String name;
		private String id;
		private Type(String name,String id) {
			this.name=name;
			this.id=id;
		}
		public String getName() {
			return name;
		}
		public String getId() {
			return id;
		}
		
		/**
		 * Unlike RefundStatus, equals is called on the argument, so a null id throws
		 * NullPointerException instead of returning an empty string. getName("99") returns ADMIN's
		 * label.
		 */
		public static String getName(String id){
			for (Type type : values()) {
				if(id.equals(type.getId())){
					return type.getName();
				}
			}
			return "";
		}
	}
	/**
	 * Shares id "1" and the OFFLINE label with Type, but the two enums are looked up separately.
	 */
	public static enum PayBy {
		
		OFFLINE("线下支付","1"),
		RECHARGE("储值支付","2");

		private String name;
		private String id;
		private PayBy(String name,String id) {
			this.name=name;
			this.id=id;
		}
		public String getName() {
			return name;
		}
		public String getId() {
			return id;
		}
		
		/**
		 * Same null behavior as Type.getName: a null id throws before any comparison.
		 */
		public static String getName(String id){
			for (PayBy type : values()) {
				if(id.equals(type.getId())){
					return type.getName();
				}
			}
			return "";
		}
	}
	/**
	 * The constants are declared with codes 1, 0, 2, so ordinal() differs from the id. PAY_SUCCESS
	 * has ordinal 0 but id "1", and only getId() gives the code.
	 */
	public static enum Cleartatus {
		
		PAY_SUCCESS("已结算","1"),
		WAIT_FOR_PAY("未结算","0"),
		PAY_FAIL("已撤销","2");

		private String name;
		private String id;
		private Cleartatus(String name,String id) {
			this.name=name;
			this.id=id;
		}
		public String getName() {
			return name;
		}
		public String getId() {
			return id;
		}
		
		public static String getName(String id){
			for (Cleartatus status : values()) {
				if(status.getId().equals(id)){
					return status.getName();
				}
			}
			return "";
		}
	}
	/**
	 * Declared in the same 1, 0, 2 order as Cleartatus, so the same ordinal-versus-id mismatch
	 * applies.
	 */
	public static enum Paystatus {
		
		PAY_SUCCESS("支付成功","1"),
		WAIT_FOR_PAY("待支付","0"),
		PAY_FAIL("支付失败","2");

		private String name;
		private String id;
		private Paystatus(String name,String id) {
			this.name=name;
			this.id=id;
		}
		public String getName() {
			return name;
		}
		public String getId() {
			return id;
		}
		
		public static String getName(String id){
			for (Paystatus status : values()) {
				if(status.getId().equals(id)){
					return status.getName();
				}
			}
			return "";
		}
	}
	public static enum MPayType {
		
		ALIPAY("支付宝","alipay"),
		WXPAY("微信","wxpay"),
		BDPAY("百度钱包","bdpay"),
		BEST("翼支付","best"),
		UNPAY("云闪付","unpay"),
		UNIONPAY("银联支付","unionpay");

		private String name;
		private String id;
		private MPayType(String name,String id) {
			this.name=name;
			this.id=id;
		}
		public String getName() {
			return name;
		}
		public String getId() {
			return id;
		}
		
		/**
		 * Unlike the other lookups, an unknown or null id yields a non-empty fallback label rather
		 * than an empty string. For example, getName("cash") still returns text.
		 */
		public static String getName(String id){
			for (MPayType payType : values()) {
				if(payType.getId().equals(id)){
					return payType.getName();
				}
			}
			return "其它类型";
		}
	}
	
	/**
	 * Carries only a channel code, which toString returns. WECHAT_PAY prints as 1000, so string
	 * concatenation of a constant yields the code rather than the constant name.
	 */
	public enum PayChannel {
		
		BANK_CARD_PAY("0000"),
		WECHAT_PAY("1000"),
		YIBAO_PAY("1100");

		private String channel;
		
		private PayChannel(String channel) {
			this.channel = channel;
		}
		
		@Override
		public String toString() {
			return String.valueOf(channel);
		}
	}
	
	/**
	 * Terminal kinds stored as ints. toString converts the int, so Windows.toString() is "4",
	 * while name() still gives "Windows".
	 */
	public enum TerType {

		ANDROID(1),
		IOS(2),
		LINUX(3),
		Windows(4);

		private int type;
		
		private TerType(int type) {
			this.type = type;
		}
		
		@Override
		public String toString() {
			return String.valueOf(type);
		}
	
	}
	
	/**
	 * Member states with codes running from 1 down to -3. Negative codes are plain strings, so
	 * getName("-1") matches DELETE.
	 */
	public static enum MemberStatus {
		
		NORMAL("正常","1"),
		LOCKED("锁定","0"),
		DELETE("删除","-1"),
		UNCHECKED("等待审核","-2"),
		EXPRIED("已过期","-3");

		private String name;
		private String id;
		private MemberStatus(String name,String id) {
			this.name=name;
			this.id=id;
		}
		public String getName() {
			return name;
		}
		public String getId() {
			return id;
		}
		
		public static String getName(String id){
			for (MemberStatus type : values()) {
				if(type.getId().equals(id)){
					return type.getName();
				}
			}
			return "";
		}
	}
	
	/**
	 * Declared in order 0, 2, 1, so USED has code 1 even though it comes last.
	 */
	public static enum WxPassStatus{
		
		/**
		 * 未使用
		 */
		NORMAL("未使用","0"),
		/**
		 * 转赠
		 */
		REGIFT("转赠","2"),
		/**
		 * 使用
		 */
		USED("已使用","1");

		private String name;
		private String id;
		private WxPassStatus(String name,String id) {
			this.name=name;
			this.id=id;
		}
		
		public String getName() {
			return name;
		}
		public String getId() {
			return id;
		}
		public static String getName(String id){
			for (WxPassStatus status : values()) {
				if(status.getId().equals(id)){
					return status.getName();
				}
			}
			return "";
		}
	}
	
	/**
	 * getType returns the int code and toString returns the same code as text; for example, WXPASS
	 * gives 3 and "3".
	 */
	public static enum CouponType{
		
		/**
		 * 平台券
		 */
		PLATPASS(1),
		/**
		 * 支付宝券
		 */
		ALIPASS(2),
		/**
		 * 微信券
		 */
		WXPASS(3);

		private int type;
		public int getType() {
			return type;
		}
		private CouponType(int type){
			this.type=type;
		}
		@Override
		public String toString() {
			return String.valueOf(type);
		}
	}
	
	/**
	 * Ids equal the constant names, so getName(id) finds the same constant valueOf(id) would.
	 * Unlike valueOf, it returns "" instead of throwing for unknown input.
	 */
	public static enum AliPassStatus{
		
		/**
		 * 未使用
		 */
		ZERO("未使用","ZERO"),
		/**
		 *已关闭
		 */
		CLOSED("已关闭","CLOSED"),
		/**
		 * 已使用
		 */
		USED("已使用","USED");

		private String name;
		private String id;
		private AliPassStatus(String name,String id) {
			this.name=name;
			this.id=id;
		}
		
		public String getName() {
			return name;
		}
		public String getId() {
			return id;
		}
		public static String getName(String id){
			for (AliPassStatus status : values()) {
				if(status.getId().equals(id)){
					return status.getName();
				}
			}
			return "";
		}
	}
	
	/**
	 * Codes go 1, 0, -1 for NORMAL, EXPIRED and USED, and getName matches them as strings.
	 */
	public static enum CouponStatus{
		
		NORMAL("未使用","1"),
		EXPIRED("已过期","0"),
		USED("已使用","-1");

		private String name;
		private String id;
		private CouponStatus(String name,String id) {
			this.name=name;
			this.id=id;
		}
		
		public String getName() {
			return name;
		}
		public String getId() {
			return id;
		}
		public static String getName(String id){
			for (CouponStatus status : values()) {
				if(status.getId().equals(id)){
					return status.getName();
				}
			}
			return "";
		}
	}
	
	/**
	 * Eight payment modes with consecutive string codes 1 to 8, so getName("9") returns an empty
	 * string.
	 */
	public static enum PayType {
		
		BARCODE_PAY("条码支付","1"),
		QRCODE_PAY("扫码支付","2"),
		WAVE_PAY("声波支付","3"),
		PUBLIC_NUMBER_PAY("固定二维码","4"),
		SMALL_PROGRAM_PAY("小程序","5"),
		FACE_PAY("扫脸支付","6"),
		TOKIO_PAY("花呗支付","7"),
		APP_PAY("APP支付","8");

		private String name;
		private String id;
		private PayType(String name,String id) {
			this.name=name;
			this.id=id;
		}
		public String getName() {
			return name;
		}
		public String getId() {
			return id;
		}
		
		public static String getName(String id){
			for (PayType payType : values()) {
				if(payType.getId().equals(id)){
					return payType.getName();
				}
			}
			return "";
		}
	}

	/**
	 * Holds only a label, which toString returns, so printing a constant shows the label rather
	 * than its name. There is no reverse lookup from label to constant.
	 */
	public static enum ConsumeType {
		
		ALI_PAY("支付宝"),
		WECHAT_PAY("微信支付"),
		BD_PAY("百度支付"),
		BEST_PAY("翼支付"),
		UNION_PAY("银联支付"),
		UN_PAY("云闪付");

		private String type;
		
		private ConsumeType(String type) {
			this.type=type;
		}
		
		@Override
		public String toString() {
			return String.valueOf(type);
		}
	}
	
}
