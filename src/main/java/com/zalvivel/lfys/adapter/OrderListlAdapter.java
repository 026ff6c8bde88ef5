/*
 * Binds a list of payment orders to list rows and runs the per-order actions of refreshing status,
 * re-paying by QR code, revoking and refunding. getView fills each row from an OrderEntity and
 * decides which action buttons show from its paytype, paystatus and is_refund codes. It then
 * attaches one OrderOperationClick, which routes clicks by view id. Network actions build a
 * parameter string, turn it into RequestParams through the fragment's context, set a callback on
 * that context's netUtil and then post to an endpoint looked up by string resource. Replies are
 * DES-decrypted with the payment key and parsed as JSON in which status "1" means success; a
 * successful revoke leads to refreshOrder, which writes the new codes back into the shared
 * OrderEntity and the row's views.
 */
package com.zalvivel.lfys.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.activity.BillFragment;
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

/**
 * Order list adapter
 *
 */
public class OrderListlAdapter extends BaseAdapter {

	/**
	 * Source of the Context used for inflating, dialogs, toasts and network calls, of the activity
	 * that starts the refund screen, and holder of the re-pay index fields set before a QR re-pay.
	 */
	private BillFragment fragment;
	/**
	 * Backing list; the constructor replaces this empty default with the caller's list, and its
	 * positions are the ones getView and the click handlers use.
	 */
	private List<OrderEntity> datas = new ArrayList<OrderEntity>();
	private PullToRefreshListView listView;
	/**
	 * Save the order ui, in order to callback after update status
	 */
	private Map<Integer, OrderBackRefreshEntity> orderStatusUIMap = new HashMap<Integer, OrderBackRefreshEntity>();
	
	/**
	 * Keeps the caller's list itself rather than a copy, so changes the caller makes to that list
	 * are what getView reads.
	 */
	public OrderListlAdapter(BillFragment fragment,
			PullToRefreshListView listView, List<OrderEntity> datas) {
		super();
		this.fragment = fragment;
		this.listView = listView;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so an id follows the slot, not the order, if the list is
		// reordered.
		return i;
	}

	public List<OrderEntity> getDatas() {
		return datas;
	}

	/**
	 * Only swaps the reference; the list view shows the new data once the adapter is notified or
	 * the rows are bound again.
	 */
	public void setDatas(List<OrderEntity> datas) {
		this.datas = datas;
	}

	private void sortData(){
		if(datas != null && datas.size() > 0){
			new Thread(){
				public void run() {
					Collections.sort(datas, new Comparator<OrderEntity>() {
						
						@Override
						public int compare(OrderEntity entity1, OrderEntity entity2) {
							return entity2.getAddtime().compareTo(entity1.getAddtime());
						}
					});
				};
			}.start();
		}
	}
	
	@Override
	public View getView(int i, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as a tag, so lookups by id happen only
		// when a row is inflated for the first time.
		if (view != null) {
			holder = ( ViewHolder) view.getTag();
		} else {
			view = View.inflate(fragment.getContext(), R.layout.item_order_list, null);
			holder = new ViewHolder();
			holder.tvAccount = ((TextView) view.findViewById(R.id.tv_account));
			holder.tvPayWay = ((TextView) view.findViewById(R.id.tv_pay_way));
			holder.tvPayTime = ((TextView) view.findViewById(R.id.tv_pay_time));
			holder.tvMoney = ((TextView) view.findViewById(R.id.tv_money));
			holder.tvPaystatus= ((TextView) view.findViewById(R.id.tv_paystatus));
			holder.tvIsRefund= ((TextView) view.findViewById(R.id.tv_is_refund));
			holder.btnOperation = ((RelativeLayout) view.findViewById(R.id.rl_btn_operation));
			holder.llOperation = ((RelativeLayout) view.findViewById(R.id.ll_operation));
			holder.tvUpdateStatus = ((TextView) view.findViewById(R.id.tv_update_status));
			holder.tvReStartPay = ((TextView) view.findViewById(R.id.tv_restart_pay));
			holder.tvRevokeOrder = ((TextView) view.findViewById(R.id.tv_revoke_order));
			holder.tvRefund = ((TextView) view.findViewById(R.id.tv_refund));
			view.setTag(holder);
		}
		
		// Codes are compared with the literal first, so a null code falls into the last branch of
		// each chain: a null paytype gets the sound-wave label and a null paystatus the failed
		// state.
		OrderEntity entity = datas.get(i);
		if("1".equals(entity.getPaytype())){
			holder.tvPayWay.setText("条码支付");
		}else if("2".equals(entity.getPaytype())){
			holder.tvPayWay.setText("扫码支付");
		}else{
			holder.tvPayWay.setText("声波支付");
		}
		
		// Status 0 is unpaid, with no time and a placeholder instead of the buyer; 1 is paid, with
		// the formatted pay time and buyer account; anything else is drawn as failed.
		if("0".equals(entity.getPaystatus())){
			holder.tvPaystatus.setTextColor(fragment.getContext().getResources().getColor(R.color.order_list_no_pay));
			holder.tvPayTime.setText("");
			holder.tvAccount.setText("暂未付款");
			holder.tvPaystatus.setText("待付款");
		}else if("1".equals(entity.getPaystatus())){
			holder.tvPaystatus.setTextColor(fragment.getContext().getResources().getColor(R.color.order_list_success));
			holder.tvPayTime.setText(DateUtil.timestampToString(entity.getPaytime()));
			holder.tvAccount.setText(entity.getBuyer_account());
			holder.tvPaystatus.setText("支付成功");
		}else{
			holder.tvPaystatus.setTextColor(fragment.getContext().getResources().getColor(R.color.order_list_faile));
			holder.tvPayTime.setText("");
			holder.tvAccount.setText("支付失败");
			holder.tvPaystatus.setText("支付失败");
		}
		
		// is_refund 0 is shown as normal, 1 as revoked and any other value as refunded.
		if("0".equals(entity.getIs_refund())){
			holder.tvIsRefund.setText("正常");
		}else if("1".equals(entity.getIs_refund())){
			holder.tvIsRefund.setText("已撤销");
		}else{
			holder.tvIsRefund.setText("已退款");
		}
		holder.tvMoney.setText("￥"+entity.getPaymoney());
		
		// Every bind collapses the action panel, since a recycled row may have been left expanded
		// by an earlier item.
		holder.llOperation.setVisibility(View.GONE);
		//operation button
		OrderOperationClick operationClickLis = new OrderOperationClick(holder, i);
		holder.btnOperation.setOnClickListener(operationClickLis);
		holder.tvUpdateStatus.setOnClickListener(operationClickLis);
		holder.tvReStartPay.setOnClickListener(operationClickLis);
		holder.tvRevokeOrder.setOnClickListener(operationClickLis);
		holder.tvRefund.setOnClickListener(operationClickLis);
		
		OrderBackRefreshEntity orderBackRefresh = new OrderBackRefreshEntity();
		orderBackRefresh.setTvPayStatus(holder.tvPaystatus);
		orderBackRefresh.setTvIsRefund(holder.tvIsRefund);
		orderBackRefresh.setTvPayTime(holder.tvPayTime);
		orderBackRefresh.setOrder(entity);
		
		// Records this row's status views and order under its position, replacing any earlier
		// entry for the same position; the map is handed out by getOrderStatusUIMap.
		orderStatusUIMap.put(Integer.valueOf(i), orderBackRefresh);
		
		// Refresh is offered for every order, and the other three actions depend on the codes
		// below. For example, paystatus 0, is_refund 0 and paytype 2 show both re-pay and revoke,
		// while paystatus 1 with is_refund 0 shows only refund.
		holder.tvUpdateStatus.setVisibility(View.VISIBLE);
		if(entity != null){
			//repay only for qr code payment, need pay status is unpaid and is_refund is normal
			if("0".equals(entity.getPaystatus()) && "0".equals(entity.getIs_refund())  && "2".equals(entity.getPaytype())){
				holder.tvReStartPay.setVisibility(View.VISIBLE);
			}else{
				holder.tvReStartPay.setVisibility(View.GONE);
			}
			
			//revoke only for unpaid and normal orders
			if("0".equals(entity.getPaystatus())&& "0".equals(entity.getIs_refund())){
				holder.tvRevokeOrder.setVisibility(View.VISIBLE);
			}else{
				holder.tvRevokeOrder.setVisibility(View.GONE);
			}
			
			//refund only for paid and normal orders
			if("1".equals(entity.getPaystatus()) && "0".equals(entity.getIs_refund())){
				holder.tvRefund.setVisibility(View.VISIBLE);
			}else{
				holder.tvRefund.setVisibility(View.GONE);
			}
		}
		
		return view;
	}
	
	/**
	 * restart pay
	 */
	private void restartPay(final OrderEntity order){
		// The checks are repeated here because the order's codes can change after the row was
		// bound, for instance through refreshOrder. Only an order whose paystatus is neither 1 nor
		// 2 and whose is_refund is neither 1 nor 2 reaches the paytype test.
		if("1".equals(order.getPaystatus())){
			PromptUtil.toast(fragment.getContext(), "该订单已付款成功,无法重新支付！");
		}else if("1".equals(order.getIs_refund())){
			PromptUtil.toast(fragment.getContext(), "该订单已撤销,无法重新支付！");
		}else if("2".equals(order.getIs_refund())){
			PromptUtil.toast(fragment.getContext(), "该订单已退款,无法重新支付！");
		}else if("2".equals(order.getPaystatus())){
			PromptUtil.toast(fragment.getContext(), "只有待付款订单才能重新支付！");
		}else{
			if("2".equals(order.getPaytype())){
				try {
					// The callback is set on the context's netUtil before doPost is issued below,
					// and the repay reply is handled by it.
					fragment.getContext().netUtil.setHttpCallBack(new HttpCallBack() {
						
						@Override
						public void httpCallBack(String result) {
							try {
								// Any failure in decrypting, parsing or mapping the reply lands in
								// the catch and shows the retry toast instead of opening the pay
								// screen.
								result = DesUtil.decrypt(result, fragment.getContext().getPaymentDesKey());
								JSONObject json = new JSONObject(result);
								if("1".equals(json.getString("status"))){
									
									OrderPayQrCodeEntiy entity = fragment.getContext().gson.fromJson(json.getString("data"), OrderPayQrCodeEntiy.class);
									
									// The pay screen is told this is a re-pay and gets the wallet
									// from the order, the amount and the whole entity from the
									// reply; any payment other than alipay is sent as WX_PAY.
									Intent intent = new Intent(fragment.getContext(), QRCodePayActivity.class);
									intent.putExtra("isRestartPay", true);
									if("alipay".equals(order.getPayment())){
										intent.putExtra("payWay", "ALI_PAY");
									}else{
										intent.putExtra("payWay", "WX_PAY");
									}
									intent.putExtra("money", entity.getPaymoney());
									intent.putExtra("restartPayOrderEntity", entity);
									fragment.getContext().startActivity(intent);
								}else{
									PromptUtil.toast(fragment.getContext(), json.getString("info"));
								}
							} catch (Exception e) {
								PromptUtil.toast(fragment.getContext(), "请求失败,请重试！");
								e.printStackTrace();
							}
						}
					});
					
					// Same alipay test as above, so any other payment value is requested as wxpay;
					// for example, orderid 123 with payment alipay gives
					// orderid=123&m_paytype=alipay.
					String payType = "alipay".equals(order.getPayment())? "alipay":"wxpay";
					String paramsStr = "orderid="+order.getOrderid()+"&m_paytype="+payType;
					RequestParams params = fragment.getContext().getPaymentParams(paramsStr);
					fragment.getContext().netUtil.doPost(
							fragment.getContext().getApiURLById(R.string.repay), params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				PromptUtil.toast(fragment.getContext(), "重新支付只支持二维码扫描方式!!");
			}
		}
	}
	
	/**
	 * refund order
	 */
	private void refund(final OrderEntity order,final ViewHolder holder){
		final CustomAlertDialog customAlertDialog = new CustomAlertDialog(fragment.getContext(), "您确定要退款吗？");
		customAlertDialog.setOnOkClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(customAlertDialog != null && customAlertDialog.isShowing()){
					customAlertDialog.dismiss();
					
					fragment.getContext().netUtil.setHttpCallBack(new HttpCallBack() {
						
						@Override
						public void httpCallBack(String result) {
							try {
								result = DesUtil.decrypt(result, fragment.getContext().getPaymentDesKey());
								JSONObject json = new JSONObject(result);
								if("1".equals(json.getString("status"))){
									PromptUtil.toast(fragment.getContext(), json.getString("info"));
									refreshOrder(order, holder, false);//refresh the order
								}else{
									PromptUtil.toast(fragment.getContext(), json.getString("info"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					String paramsStr = "";
					if("alipay".equals(order.getPayment())){
						paramsStr = "orderid="+order.getOrderid();
					}else{//refund weixin payment
						paramsStr = "orderid="+order.getOrderid();
					}
					RequestParams params = fragment.getContext().getPaymentParams(paramsStr);
					fragment.getContext().netUtil.setLoadingMsg("退款中...");
					fragment.getContext().netUtil.doPost(
							fragment.getContext().getApiURLById(R.string.refund), params);
				}
			}
		});
		customAlertDialog.show();
	}
	
	/**
	 * cancel / revoke order
	 */
	private void cancelOrder(final OrderEntity order,final ViewHolder holder){
		// Nothing is sent until the user confirms. The OK handler dismisses the dialog first and
		// posts only while it is still showing, so a second tap after dismissal does nothing.
		final CustomAlertDialog customAlertDialog = new CustomAlertDialog(fragment.getContext(), "您确定要撤销该订单吗？");
		customAlertDialog.setOnOkClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(customAlertDialog != null && customAlertDialog.isShowing()){
					customAlertDialog.dismiss();
					
					fragment.getContext().netUtil.setHttpCallBack(new HttpCallBack() {
						
						@Override
						public void httpCallBack(String result) {
							try {
								result = DesUtil.decrypt(result, fragment.getContext().getPaymentDesKey());
								JSONObject json = new JSONObject(result);
								// Success needs both status 1 and is_refund 1 in the returned
								// data. Status 1 with any other is_refund shows nothing, and any
								// status other than 1 is reported as the time-window failure.
								if("1".equals(json.getString("status"))){
									if("1".equals(json.getJSONObject("data").getString("is_refund"))){
										PromptUtil.toast(fragment.getContext(), "撤销订单成功！");
										// refreshOrder sets its own callback on netUtil and posts
										// again, so the row is redrawn from the server's order
										// detail rather than patched locally.
										refreshOrder(order, holder, false);//refresh the order
									}
								}else{
									PromptUtil.toast(fragment.getContext(), "撤销失败，交易超过了撤销的时间范围！");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					String paramsStr = "";
					if("alipay".equals(order.getPayment())){
						paramsStr = "orderid="+order.getOrderid()+"&m_paytype="+"alipay";
					}else{
						paramsStr = "orderid="+order.getOrderid()+"&m_paytype="+"wxpay";
					}
					RequestParams params = fragment.getContext().getPaymentParams(paramsStr);
					// The loading message is set before doPost so it applies to this request.
					fragment.getContext().netUtil.setLoadingMsg("撤销订单中...");
					fragment.getContext().netUtil.doPost(
							fragment.getContext().getApiURLById(R.string.cancel), params);
				}
			}
		});
		customAlertDialog.show();
	}
	
	/**
	 * refresh order
	 */
	private void refreshOrder(final OrderEntity order,final ViewHolder holder, final boolean isShowToast){
		fragment.getContext().netUtil.setHttpCallBack(new HttpCallBack() {
			
			@Override
			public void httpCallBack(String result) {
				try {
					result = DesUtil.decrypt(result, fragment.getContext().getPaymentDesKey());
					JSONObject json = new JSONObject(result);
					if("1".equals(json.getString("status"))){
						// The toast appears only for a manual refresh; revoke passes false because
						// it has already shown its own message.
						if(isShowToast)
							PromptUtil.toast(fragment.getContext(), "更新成功！");
						OrderDetailEntity orderDetail = fragment.getContext().gson.fromJson(json.getString("data"), OrderDetailEntity.class);
						//set the payStatus and is refund
						order.setPaystatus(orderDetail.getPaystatus());
						order.setIs_refund(orderDetail.getIs_refund());
						
						if("0".equals(orderDetail.getPaystatus())){
							holder.tvPaystatus.setText("待付款");
						}else if("1".equals(orderDetail.getPaystatus())){
							holder.tvPaystatus.setText("支付成功");
						}else{
							holder.tvPaystatus.setText("支付失败");
						}
						
						// The pay time depends on both codes: normal shows it only when paid,
						// revoked clears it, and refunded shows it. For example, paystatus 1 with
						// is_refund 2 shows the pay time and the refunded label.
						if("0".equals(orderDetail.getIs_refund())){
							if("1".equals(orderDetail.getPaystatus()))
								holder.tvPayTime.setText(DateUtil.timestampToString(orderDetail.getPaytime()));
							else
								holder.tvPayTime.setText("");
							holder.tvIsRefund.setText("正常");
						}else if("1".equals(orderDetail.getIs_refund())){
							holder.tvPayTime.setText("");
							holder.tvIsRefund.setText("已撤销");
						}else{
							holder.tvPayTime.setText(DateUtil.timestampToString(orderDetail.getPaytime()));
							holder.tvIsRefund.setText("已退款");
						}
					}else{
						PromptUtil.toast(fragment.getContext(), "刷新订单失败,请重试！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		String paramsStr = "";
		if("alipay".equals(order.getPayment())){
			paramsStr = "orderid="+order.getOrderid()+"&m_paytype="+"alipay";
		}else{
			paramsStr = "orderid="+order.getOrderid()+"&m_paytype="+"wxpay";
		}
		
		RequestParams params = fragment.getContext().getPaymentParams(paramsStr);
		fragment.getContext().netUtil.setLoadingMsg("更新订单中...");
		fragment.getContext().netUtil.doPost(
				fragment.getContext().getApiURLById(R.string.getOrderDetails), params);
	}
	
	/**
	 * 
	 * @param order
	 * @param flag   order operation type 0:cancel order   1:refund order 
	 */
	protected void checkIsShopOwner(OrderEntity order, ViewHolder holder,
			final int flag) {
		// Cancel is rejected for revoked or refunded orders first, then for paid or failed ones,
		// so a paid, refunded order gets the refunded message; only an order whose codes are
		// neither 1 nor 2 passes.
		if(flag == CANCEL_FLAG){
			if("1".equals(order.getIs_refund())){
				PromptUtil.toast(fragment.getContext(), "该订单已撤销,无法进行撤销！");
				return;
			}else if("2".equals(order.getIs_refund())){
				PromptUtil.toast(fragment.getContext(), "该订单或已退款,无法进行撤销！");
				return;
			}else if("1".equals(order.getPaystatus())){
				PromptUtil.toast(fragment.getContext(), "该订单已支付成功,无法进行撤销！");
				return;
			}else if("2".equals(order.getPaystatus())){
				PromptUtil.toast(fragment.getContext(), "只有待付款的订单才能撤销！");
				return;
			}
		}else{
			// Any flag other than CANCEL_FLAG is treated as refund. Here payment is checked first,
			// so an unpaid, revoked order gets the not-paid message.
			if("0".equals(order.getPaystatus()) || "2".equals(order.getPaystatus())){
				PromptUtil.toast(fragment.getContext(), "该订单还未付款,无法进行退款！");
				return;
			}else if("1".equals(order.getIs_refund())){
				PromptUtil.toast(fragment.getContext(), "该订单已撤销,无法进行退款！");
				return;
			}else if("2".equals(order.getIs_refund())){
				PromptUtil.toast(fragment.getContext(), "该订单或已退款,无法进行退款！");
				return;
			}
		}
		
		// A passing order goes either to the revoke confirmation or to RefundActivity with its
		// order id; no refund request is sent from this method.
		if (flag == CANCEL_FLAG) {
			cancelOrder(order, holder);
			return;
		}
		Intent intent = new Intent(fragment.getContext(), RefundActivity.class);
		intent.putExtra("orderId", order.getOrderid());
		fragment.getActivity().startActivity(intent);
	}
	
	
	/**
	 * Views of one row, found once at inflation and kept in the row view's tag for reuse.
	 */
	static class ViewHolder{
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
	 * class OrderOperationClick
	 * store the holder and order position
	 */
	private class OrderOperationClick implements OnClickListener{
		private ViewHolder holder = null;
		/**
		 * Position at bind time; the order is read from datas with it only when a click arrives.
		 */
		private int position;
		
		public OrderOperationClick(ViewHolder holder, int position) {
			super();
			this.holder = holder;
			this.position = position;
		}
		
	
		
		@Override
		public void onClick(View v) {
			// The entity is fetched before the switch, so every click, even the panel toggle,
			// needs position to still be within datas.
			OrderEntity entity = datas.get(position);
			switch (v.getId()) {
			case R.id.rl_btn_operation://operation button toggles the operation layout below the item
				// The open state lives in the button's tag, and a null or any other tag counts as
				// closed. The first click on a fresh row therefore opens the panel and the next
				// one closes it.
				Object tag = v.getTag();
				//open: hide refund, revoke order and refresh status
				if(TAG_OPEN.equals(tag)){
					v.setTag(TAG_CLOSE);
					holder.llOperation.setVisibility(View.GONE);
				}else{//close: show refund, revoke order and refresh status
					v.setTag(TAG_OPEN);
					holder.llOperation.setVisibility(View.VISIBLE);
				}
				
				break;

			case R.id.tv_update_status://refresh the order status
				refreshOrder(entity,holder, true);
				break;
				
			case R.id.tv_restart_pay://re start pay
				//before pay, record the original position
				if("alipay".equals(entity.getPayment())){
					// The position goes into one of two fragment fields chosen by payment, alipay
					// versus any other value, before the repay request is sent.
					fragment.currentClickAlipayIndex = position;
				}else{
					fragment.currentClickWxpayIndex = position;
				}
				
				restartPay(entity);
				break;
				
			case R.id.tv_revoke_order://撤销
				//check is shop owner
				checkIsShopOwner(entity, holder, CANCEL_FLAG);
				
				break;
			case R.id.tv_refund://退款
				//check is shop owner
				 checkIsShopOwner(entity, holder, REFUND_FLAG);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Gives out the live map, not a copy, so callers see entries added by later getView calls.
	 */
	public Map<Integer, OrderBackRefreshEntity> getOrderStatusUIMap() {
		return orderStatusUIMap;
	}

	public void setOrderStatusUIMap(
			Map<Integer, OrderBackRefreshEntity> orderStatusUIMap) {
		// Replaces the map that getView writes to from then on.
		this.orderStatusUIMap = orderStatusUIMap;
	}
	
	/**
	 * Compared with equals against the button tag, so only this exact string marks the panel as
	 * open.
	 */
	final String TAG_OPEN = "open";
	final String TAG_CLOSE = "close";
	
	/**
	 * Values passed as the flag to checkIsShopOwner; anything but CANCEL_FLAG takes the refund
	 * path.
	 */
	final int CANCEL_FLAG = 0;
	final int REFUND_FLAG = 1;
	
}
