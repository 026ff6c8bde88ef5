/*
 * Backs BillActivity's pull-to-refresh order list. Each row shows an OrderEntity's pay method, pay
 * status, refund state and amount, and a toggle button shows or hides a panel of per-order
 * actions. Each bound row gets its own OrderOperationClick, which sends clicks to the refresh,
 * re-pay, cancel or refund flows. Every network flow first installs a callback on the activity's
 * shared netUtil and then posts its request; the reply is DES-decrypted with the activity's
 * payment key and parsed as JSON, and a "status" of "1" means success. getView also stores each
 * row's status views in orderStatusUIMap, keyed by position.
 */
package com.zalvivel.lfys.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.BillActivity;
import com.zalvivel.lfys.activity.QRCodePayActivity;
import com.zalvivel.lfys.activity.RefundActivity;
import com.zalvivel.lfys.common.HttpCallBack;
import com.zalvivel.lfys.entity.OrderBackRefreshEntity;
import com.zalvivel.lfys.entity.OrderPayQrCodeEntiy;
import com.zalvivel.lfys.entity.resp.OrderDetailEntity;
import com.zalvivel.lfys.entity.resp.OrderEntity;
import com.zalvivel.lfys.util.DateUtil;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.view.circleimageview.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderListAdapter extends BaseAdapter {
	private BillActivity context; 
	/**
	 * Stored as the operation button's view tag to track whether the action panel is open; a
	 * button with no tag yet counts as closed, so its first click opens the panel.
	 */
	final String TAG_OPEN="open";
	final String TAG_CLOSE="close";
	/**
	 * These flags are passed to checkIsShopOwner and decide which set of order-state checks it
	 * runs before the shared login check.
	 */
	final int CANCEL_FLAG=0;//撤销标识
	final int REFUND_FLAG=1;//退款标识
	private PullToRefreshListView listView;
	/**
	 * The constructor replaces this initial list with the caller's list reference, so the adapter
	 * and the caller share one list rather than holding copies.
	 */
	private List<OrderEntity> datas=new ArrayList<OrderEntity>();//缓存所有订单
	/**
	 * Keyed by list position and overwritten each time a position is bound, so an entry holds the
	 * views of whichever row last displayed that position; recycled row views can appear under
	 * several keys.
	 */
	private Map<Integer,OrderBackRefreshEntity> orderStatusUIMap=new HashMap<Integer,OrderBackRefreshEntity>();//缓存界面自动刷新时需要替换的view
	public OrderListAdapter (BillActivity context,PullToRefreshListView listView,List<OrderEntity> datas) { 
		this.context=context;
		this.listView=listView;
		this.datas=datas;
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		return this.datas.get(position);
	}

	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is reordered or items
		// are inserted.
		return position;
	}

	public List<OrderEntity> getDatas() {
		return this.datas;
	}

	/**
	 * Only swaps the reference; BaseAdapter redraws the list only after notifyDataSetChanged is
	 * called.
	 */
	public void setDatas(List<OrderEntity> datas) {
		this.datas = datas;
	}

    /**
     * Sorts the shared list in place on a new background thread, newest first; empty or null lists
     * are skipped.
     */
    private void sortData(){
        if(this.datas!=null && this.datas.size() > 0){
            new Thread() {
                @Override
                public void run() {
                    Collections.sort(datas, new Comparator<OrderEntity>() {
                        @Override
                        public int compare(OrderEntity lhs, OrderEntity rhs) {
                            // The arguments are swapped (rhs against lhs) to give descending
                            // order, so addtime values ordered A < B < C come out as C, B, A.
                            return rhs.getAddtime().compareTo(lhs.getAddtime());//降序
                        }
                    });
                }
            }.start();
        }
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// View-holder pattern: a recycled row already carries its holder as its tag, so
		// findViewById runs only once, when the row is first inflated.
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
    		convertView = View.inflate(context, R.layout.item_order_list, null);
    		holder = new ViewHolder();
    		holder.tvAccount=(TextView) convertView.findViewById(R.id.tv_account);
    		holder.tvPayWay=(TextView) convertView.findViewById(R.id.tv_pay_way);
    		holder.tvPayTime = (TextView) convertView.findViewById(R.id.tv_pay_time);
            holder.tvMoney=(TextView) convertView.findViewById(R.id.tv_money);
            holder.tvPaystatus=(TextView) convertView.findViewById(R.id.tv_paystatus);
            holder.tvIsRefund=(TextView) convertView.findViewById(R.id.tv_is_refund);
    		holder.btnOperation=(RelativeLayout) convertView.findViewById(R.id.rl_btn_operation);
    		holder.llOperation=(RelativeLayout) convertView.findViewById(R.id.ll_operation);
    		holder.tvUpdateStatus=(TextView) convertView.findViewById(R.id.tv_update_status);
    		holder.tvReStartPay=(TextView) convertView.findViewById(R.id.tv_restart_pay);
    		holder.tvRevokeOrder=(TextView) convertView.findViewById(R.id.tv_revoke_order);
    		holder.tvRefund=(TextView) convertView.findViewById(R.id.tv_refund);
    		convertView.setTag(holder);
		}
		final OrderEntity order=this.datas.get(position);
		// A paytype of "1" or "2" selects a specific label; any other value, including null, falls
		// through to the third label.
		if("1".equals(order.getPaytype())){
			holder.tvPayWay.setText("条码支付");
		}else if("2".equals(order.getPaytype())){
			holder.tvPayWay.setText("扫码支付");
		}else{
			holder.tvPayWay.setText("声波支付");
		}
		// A paystatus of "0" means pending and "1" means paid, which is the only case that shows a
		// pay time and account; any other value is shown as failed.
		if("0".equals(order.getPaystatus())){
			holder.tvPaystatus.setTextColor(context.getResources().getColor(R.color.order_list_faile));
			holder.tvPayTime.setText("");
			holder.tvAccount.setText("暂未付款");
			holder.tvPaystatus.setText("待付款");
		}else if("1".equals(order.getPaystatus())){
			holder.tvPaystatus.setTextColor(context.getResources().getColor(R.color.order_list_success));
			holder.tvPayTime.setText(DateUtil.timestampToString(order.getPaytime()));
			holder.tvAccount.setText(order.getBuyer_account());
			// A non-empty openid replaces the buyer account with a fixed account label.
			if(!TextUtils.isEmpty(order.getOpenid())){
				holder.tvAccount.setText("微信账号");
			}
			holder.tvPaystatus.setText("已支付");
		}else{
			holder.tvPaystatus.setTextColor(context.getResources().getColor(R.color.order_list_faile));
			holder.tvPayTime.setText("");
			holder.tvAccount.setText("支付失败");
			holder.tvPaystatus.setText("支付失败");
		}
		// An is_refund of "0" is normal and "1" is cancelled. Any other value compares the
		// remaining amount with the paid amount: with paymoney 10.00, a pri_paymoney of 0 shows
		// fully refunded and 4.00 shows partly refunded. When pri_paymoney is 10.00 or more,
		// neither branch sets the text. parseDouble throws on null or non-numeric values.
		if("0".equals(order.getIs_refund())){
			holder.tvIsRefund.setText("正常");
		}else if("1".equals(order.getIs_refund())){
			holder.tvIsRefund.setText("已撤销");
		}else{
			double paymoney=Double.parseDouble(order.getPaymoney());
			double priPaymoney=Double.parseDouble(order.getPri_paymoney());
			if(priPaymoney<=0){
				holder.tvIsRefund.setText("已退款");
			}else if(priPaymoney<paymoney){
				holder.tvIsRefund.setText("已部分退款");
			}
		}
		holder.tvMoney.setText("￥"+order.getPaymoney());
		// The action panel is collapsed on every bind, so a recycled row never shows another
		// order's panel open.
		holder.llOperation.setVisibility(View.GONE);
		// A fresh listener on each bind captures this row's holder and current position, so clicks
		// on a recycled view act on the order it now shows.
		OrderOperationClick orderOperationClick=new OrderOperationClick(holder,position);
		holder.btnOperation.setOnClickListener(orderOperationClick);
		holder.tvUpdateStatus.setOnClickListener(orderOperationClick);
		holder.tvReStartPay.setOnClickListener(orderOperationClick);
		holder.tvRevokeOrder.setOnClickListener(orderOperationClick);
		holder.tvRefund.setOnClickListener(orderOperationClick);
		// Records the status, refund and pay-time views together with the order, so they can be
		// updated later without rebinding the row.
		OrderBackRefreshEntity orderUI=new OrderBackRefreshEntity();
		orderUI.setTvPayStatus(holder.tvPaystatus);
		orderUI.setTvIsRefund(holder.tvIsRefund);
		orderUI.setTvPayTime(holder.tvPayTime);
		orderUI.setOrder(order);
		this.orderStatusUIMap.put(position, orderUI);
		holder.tvUpdateStatus.setVisibility(View.VISIBLE);
        if(order != null){
            // Re-pay is offered only for pending, unrefunded orders with paytype "2"; cancel needs
            // pending and unrefunded; refund needs paid with a positive remaining amount.
            if("0".equals(order.getPaystatus()) && "0".equals(order.getIs_refund()) && "2".equals(order.getPaytype())){
                holder.tvReStartPay.setVisibility(View.VISIBLE);
            }else{
                holder.tvReStartPay.setVisibility(View.GONE);
            }
            if("0".equals(order.getPaystatus()) && "0".equals(order.getIs_refund())){
                holder.tvRevokeOrder.setVisibility(View.VISIBLE);
            }else{
                holder.tvRevokeOrder.setVisibility(View.GONE);
            }
            if("1".equals(order.getPaystatus()) && (Double.parseDouble(order.getPri_paymoney()) > 0)){
                holder.tvRefund.setVisibility(View.VISIBLE);
            }else{
                holder.tvRefund.setVisibility(View.GONE);
            }
        }
		return convertView;
	}
    
	static class ViewHolder {
        private TextView tvAccount;
        private TextView tvPayWay;
        private TextView tvPayTime;
		private TextView tvMoney;
		private TextView tvPaystatus;
		private TextView tvIsRefund;
		private RelativeLayout btnOperation;
		private RelativeLayout llOperation;
		private TextView tvUpdateStatus;
		private TextView tvReStartPay;
		private TextView tvRevokeOrder;
		private TextView tvRefund;
	}
	
	/**
	 * One listener serves all five action views of a row and switches on the clicked view's id.
	 */
	private class OrderOperationClick implements View.OnClickListener {
		private ViewHolder holder=null;
		private int position;
		public OrderOperationClick(ViewHolder holder,int position) {
	    	this.holder=holder;
	    	this.position=position;
		}

		@Override
		public void onClick(View v) {
			// The order is read at click time from the live list, so it reflects any in-place
			// updates made by refreshOrder.
			final OrderEntity order=datas.get(position);
			switch (v.getId()) {
				case R.id.rl_btn_operation:
					if(TAG_OPEN.equals(v.getTag())){
						v.setTag(TAG_CLOSE);
						holder.llOperation.setVisibility(View.GONE);
					}else{
						v.setTag(TAG_OPEN);
						holder.llOperation.setVisibility(View.VISIBLE);
					}
					break;
				
				// Passing true shows a success toast; the cancel and refund flows call this with
				// false.
				case R.id.tv_update_status://刷新
					refreshOrder(order,holder,true);
					break;
	
				case R.id.tv_restart_pay://重新支付
					// Stores the clicked position on the activity field chosen by the payment
					// value: "alipay" uses one field and every other value uses the other.
					if("alipay".equals(order.getPayment())){//支付宝支付完成标识
						context.currentClickAlipayIndex=position;
					}else{//微信支付完成标识
						context.currentClickWxpayIndex=position;
					}
					restartPay(order);//重新支付
					break;
	
				case R.id.tv_revoke_order://撤销订单
					// Cancelling goes straight to a confirmation dialog, not through
					// checkIsShopOwner.
					cancelOrder(order,holder);
					break;
	
				case R.id.tv_refund://退款
					// Refund first passes the REFUND_FLAG state checks and the login check, which
					// then open RefundActivity.
					checkIsShopOwner(order,holder,REFUND_FLAG);
					break;
			}
		}
		
	}

    /**
     * Runs the state guards in order, each showing a toast and returning early. It then requests a
     * new payment code and opens QRCodePayActivity with isRestartPay, payWay, money and the parsed
     * OrderPayQrCodeEntiy.
     */
    private void restartPay(final OrderEntity order) {
        if("1".equals(order.getPaystatus())){
            PromptUtil.toast(context, "该订单已付款成功,无法重新支付！");
            return;
        }
        if("1".equals(order.getIs_refund())){
            PromptUtil.toast(context, "该订单已撤销,无法重新支付！");
            return;
        }
        if("2".equals(order.getIs_refund())){
            PromptUtil.toast(context, "该订单已退款,无法重新支付！");
            return;
        }
        if("2".equals(order.getPaystatus())){
            PromptUtil.toast(context, "只有待付款订单才能重新支付！");
            return;
        }
        if(!"2".equals(order.getPaytype())){
            PromptUtil.toast(context, "重新支付只支持二维码扫描方式!!");
        }
        try {
            // The callback must be set before doPost, because netUtil holds a single callback that
            // the most recent flow overwrites.
            context.netUtil.setHttpCallBack(new HttpCallBack() {
                @Override
                public void httpCallBack(String httpResult) {
                    try { 
                        String des=DesUtil.decrypt(httpResult,context.getPaymentDesKey()); 
                        JSONObject result=new JSONObject(des);
                        if("1".equals(result.getString("status"))){
                        	OrderPayQrCodeEntiy codeEntity=context.gson.fromJson(result.getString("data"),OrderPayQrCodeEntiy.class);
                            Intent qrIntent=new Intent(context, QRCodePayActivity.class);
                            qrIntent.putExtra("isRestartPay",true);
                            // payWay is "ALI_PAY" only for the "alipay" payment value; any other
                            // value, including null, gets "WX_PAY".
                            if("alipay".equals(order.getPayment())){//支付宝支付完成标识
                                qrIntent.putExtra("payWay", "ALI_PAY");
                            }else{//微信支付完成标识
                                qrIntent.putExtra("payWay", "WX_PAY");
                            }
                            qrIntent.putExtra("money",codeEntity.getPaymoney());
                            qrIntent.putExtra("restartPayOrderEntity", codeEntity);
                            context.startActivity(qrIntent);
                        }else{
                            // A non-"1" status shows the server's own info text.
                            PromptUtil.toast(context, result.getString("info"));      
                        }
                    } catch (Exception e) {
                    	// Any decrypt, JSON or Gson failure ends here with a generic retry toast.
                    	PromptUtil.toast(context, "请求失败,请重试！");
                        e.printStackTrace();
                    }
                }
            });
            
            // Every flow maps payment the same way: "alipay" stays "alipay" and anything else
            // becomes "wxpay", giving for example orderid=123&m_paytype=wxpay.
            String payType=null;
    		if("alipay".equals(order.getPayment())){
                payType="alipay";
            }else{
            	payType="wxpay";
            } 
    		String content = "orderid="+order.getOrderid()+"&m_paytype="+payType;
    		RequestParams params=context.getPaymentParams(content);
            context.netUtil.doPost(context.getApiURLById(R.string.repay), params);  
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * The caller's params are appended raw after "&", so they must already be key=value pairs. On
	 * success the server info is shown and the row is refreshed without its own toast. Failures
	 * only print a stack trace.
	 */
	private void refund(final OrderEntity order,final ViewHolder holder,String params){
		context.netUtil.setHttpCallBack(new HttpCallBack() {
            @Override
            public void httpCallBack(String httpResult) {
                try {
                	String des=DesUtil.decrypt(httpResult,context.getPaymentDesKey());
                	JSONObject result=new JSONObject(des);
                    if ("1".equals(result.getString("status"))) {
                        PromptUtil.toast(context, result.getString("info"));
                        refreshOrder(order,holder,false);
                    }else{
                    	PromptUtil.toast(context, result.getString("info"));
                    }
                } catch (Exception e) {
                    e.printStackTrace(); 
                }
            }
        });

    	String payType=null;
		if("alipay".equals(order.getPayment())){
            payType="alipay";
        }else{
        	payType="wxpay";
        } 
		String content="orderid="+order.getOrderid()+"&m_paytype="+payType+"&"+params;
		RequestParams param=context.getPaymentParams(content);
		// Sets the loading text before the request starts.
		context.netUtil.setLoadingMsg("退款中...");
        context.netUtil.doPost(context.getApiURLById(R.string.refund), param);
    }
	
	/**
	 * The request is sent only after the user confirms. Success needs both status "1" and
	 * data.is_refund "1"; if status is "1" but is_refund is not, no message is shown. Any other
	 * status shows a fixed time-window failure message.
	 */
	private void cancelOrder(final OrderEntity order,final ViewHolder holder){
		final CustomAlertDialog customAlertDialog=new CustomAlertDialog(context, "您确定要撤销该订单吗？");
		customAlertDialog.setOnOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the request is sent, so isShowing is then false
				// and further taps on OK send nothing.
				if (null != customAlertDialog && customAlertDialog.isShowing()) {
					customAlertDialog.dismiss();
					context.netUtil.setHttpCallBack(new HttpCallBack() {
			            @Override
			            public void httpCallBack(String httpResult) {
			                try {
			                	String des=DesUtil.decrypt(httpResult,context.getPaymentDesKey());
			                	JSONObject result=new JSONObject(des);
			                    if ("1".equals(result.getString("status"))) {
			                    	JSONObject data=result.getJSONObject("data");
			                    	if("1".equals(data.getString("is_refund"))){
			                    		PromptUtil.toast(context, "撤销订单成功！");
			                        	refreshOrder(order,holder,false);
			                    	}
			                    }else{
			                    	PromptUtil.toast(context, "撤销失败，交易超过了撤销的时间范围！");
			                    }
			                } catch (Exception e) {
			                    e.printStackTrace(); 
			                }
			            }
			        });
					
	            	String payType=null;
	        		if("alipay".equals(order.getPayment())){
	                    payType="alipay";
	                }else{
	                	payType="wxpay";
	                } 
	        		String content = "orderid="+order.getOrderid()+"&m_paytype="+payType;
	        		RequestParams params=context.getPaymentParams(content);
	        		context.netUtil.setLoadingMsg("撤销订单中...");
	                context.netUtil.doPost(context.getApiURLById(R.string.cancel), params);
				}
			}
		});
		customAlertDialog.show();
	}
	
	/**
	 * Fetches the order's details and writes paystatus and is_refund back into the shared
	 * OrderEntity, so later guards and rebinds see the new state. It then rewrites this holder's
	 * text views directly, without notifyDataSetChanged; the status text colour is not changed
	 * here.
	 */
	private void refreshOrder(final OrderEntity order,final ViewHolder holder,final boolean isShowToast){
		context.netUtil.setHttpCallBack(new HttpCallBack() {
            @Override
            public void httpCallBack(String httpResult) {
                try {
                	String des=DesUtil.decrypt(httpResult,context.getPaymentDesKey());
                	JSONObject result=new JSONObject(des);
                    if ("1".equals(result.getString("status"))) {
                    	if(isShowToast){
                    		PromptUtil.toast(context, "更新成功！");
                        }
                    	OrderDetailEntity detailEntity=context.gson.fromJson(result.getString("data"),OrderDetailEntity.class);
                        order.setPaystatus(detailEntity.getPaystatus());//刷新body里的支付状态
                        order.setIs_refund(detailEntity.getIs_refund());//刷新订单退款状态
                    	if("0".equals(detailEntity.getPaystatus())){
							holder.tvPaystatus.setText("待付款");
		    			}else if("1".equals(detailEntity.getPaystatus())){
							holder.tvPaystatus.setText("已支付");
						}else{
		    				holder.tvPaystatus.setText("支付失败");
						}
		    			// The pay time is shown only when is_refund is "0" and the order is paid,
		    			// and whenever is_refund is anything other than "0" or "1"; any such other
		    			// value is labelled refunded.
		    			if("0".equals(detailEntity.getIs_refund())){
		    				if("1".equals(detailEntity.getPaystatus())){
		    					holder.tvPayTime.setText(DateUtil.timestampToString(detailEntity.getPaytime()));
		    				}else{
		    					holder.tvPayTime.setText("");
		    				}
		    				holder.tvIsRefund.setText("正常");
	    				}else if("1".equals(detailEntity.getIs_refund())){
	    					holder.tvPayTime.setText("");
	    					holder.tvIsRefund.setText("已撤销");
						}else{
							holder.tvPayTime.setText(DateUtil.timestampToString(detailEntity.getPaytime()));
							holder.tvIsRefund.setText("已退款");
						}
                    }else{
                    	PromptUtil.toast(context, "刷新订单失败,请重试！");
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace(); 
                }
            }
        });

    	String payType=null;
		if("alipay".equals(order.getPayment())){
            payType="alipay";
        }else{
        	payType="wxpay";
        } 

		String content = "orderid="+order.getOrderid()+"&m_paytype="+payType;
		RequestParams params=context.getPaymentParams(content);
		context.netUtil.setLoadingMsg("更新订单中...");
        context.netUtil.doPost(context.getApiURLById(R.string.getOrderDetails), params);
    }
    
    /**
     * Checks the order state picked by flag, then requires a stored username and password, and
     * only then opens RefundActivity with the order id; both flags lead to the same screen.
     */
    protected void checkIsShopOwner(final OrderEntity order,final ViewHolder holder,int flag) {
    	if(flag==CANCEL_FLAG){//撤销
    		if("1".equals(order.getIs_refund())){
        		PromptUtil.toast(context, "该订单已撤销,无法进行撤销！");
        		return;
        	}
        	if("2".equals(order.getIs_refund())){
        		PromptUtil.toast(context, "该订单或已退款,无法进行撤销！");
                return;
    		}
        	if("1".equals(order.getPaystatus())){
        		PromptUtil.toast(context, "该订单已支付成功,无法进行撤销！");
        		return;
        	}
        	if("2".equals(order.getPaystatus())){
        		PromptUtil.toast(context, "只有待付款的订单才能撤销！");
                return;
    		}
    	}else{//退款
    		// Paystatus "0" and "2" both block a refund with the same message.
    		if("0".equals(order.getPaystatus())){
    			PromptUtil.toast(context, "该订单还未付款,无法进行退款！");
    			return;
    		}
    		if("2".equals(order.getPaystatus())){
    			PromptUtil.toast(context, "该订单还未付款,无法进行退款！");
                return;
    		}
    		if("1".equals(order.getIs_refund())){
	    		PromptUtil.toast(context, "该订单已撤销,无法进行退款！");
	    		return;
	    	}
	    	// An is_refund of "2" still allows another refund while money remains: a pri_paymoney
	    	// of 3.50 passes, but 0 is blocked.
	    	if("2".equals(order.getIs_refund())){
	    		if(Double.parseDouble(order.getPri_paymoney())<=0){
	    			PromptUtil.toast(context, "该订单或已退款,无法进行退款！");
	                return;
	    		}
			}
    	}
		
		// Both values come from the activity's sputil store and default to empty, and an empty
		// value counts as not logged in.
		String userName=context.sputil.getString("SP_USERNAME","");
		String password=context.sputil.getString("REMEBER_PASSWORD","");
		if(TextUtils.isEmpty(userName)){
			PromptUtil.toast(context, "您还没登陆，不允许进行操作");
			return;
		}
		if(TextUtils.isEmpty(password)){
			PromptUtil.toast(context, "您还没登陆，不允许进行操作");
			return;
		}
		Intent intent=new Intent(context, RefundActivity.class);
		intent.putExtra("orderId", order.getOrderid());
		context.startActivity(intent);
        
    }

	/**
	 * Returns the live map, so callers see and change the adapter's own entries.
	 */
	public Map<Integer, OrderBackRefreshEntity> getOrderStatusUIMap() {
		return orderStatusUIMap;
	}

	public void setOrderStatusUIMap(
			Map<Integer, OrderBackRefreshEntity> orderStatusUIMap) {
		this.orderStatusUIMap = orderStatusUIMap;
	}
	
}
