/*
 * Member list tab hosted by a BaseActivity, whose http client, params builder, API URLs and DES
 * key it uses. The first time the tab becomes visible, getMemberList fetches up to 1000 members
 * and decrypts the reply. It passes them to sortMember, which orders them by level and groups them
 * by card name into groupData and childData, the lists shared with the expandable list adapter.
 * Tapping a member opens MemberDetailActivity with that card number, and so does a match found by
 * the keyword overload of getMemberList. The scan button starts a barcode capture whose result
 * goes to the host.
 */
package com.zalvivel.lfys.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.CaptureActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.adapter.MemberListAdapter;
import com.zalvivel.lfys.entity.resp.MemberEntity;
import com.zalvivel.lfys.util.DesUtil;
import com.zalvivel.lfys.util.PromptUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberFragment extends Fragment implements View.OnClickListener {

	// 扫码按钮
	private Button btnScan;
	// 会员列表
	public ExpandableListView elvMember;
	// 会员数据
	List<MemberEntity> memberDatas = new ArrayList<MemberEntity>();

	/**
	 * Parallel lists: entry i of groupData describes group i ("group" is the card name, "amount"
	 * the member count as text), and childData.get(i) holds that group's members. The adapter is
	 * given these same list objects, so they are cleared and refilled rather than replaced.
	 */
	private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	List<List<MemberEntity>> childData = new ArrayList<List<MemberEntity>>();
	private MemberListAdapter adapter;

	private Intent intent;
	/**
	 * Host activity. onAttach overwrites it with the attached context cast to BaseActivity, so a
	 * host of any other type throws ClassCastException.
	 */
	private BaseActivity context;
	// 当前页码
	private int currentpage = 1;
	// 每页记录数
	private int pagesize = 1000;
	// 进度对话框
	protected Dialog loadingDialog = null;

	/**
	 * Set only after a reply with status "1", so a failed load is tried again the next time the
	 * tab becomes visible.
	 */
	public boolean loaded = false;

	// 搜索框
	protected EditText editSearchKey;

	public MemberFragment() {
	}

	public MemberFragment(BaseActivity context) {
		this.context = context;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = (BaseActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_member, container,
				false);

		editSearchKey = (EditText) view
				.findViewById(R.id.edit_search_key);
		// The search field works as a button that opens MemberSearchActivity instead of taking
		// input here.
		editSearchKey.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MemberSearchActivity.class);
				context.startActivity(intent);
			}
		});

		initViews(view);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The list is fetched once per fragment instance, when it first becomes visible; later
		// visibility changes reuse the loaded data.
		if (isVisibleToUser) {
			if (!loaded)
				getMemberList();
		}
	}

	private void initViews(View view) {
		elvMember = (ExpandableListView) view.findViewById(R.id.elv_member);

		adapter = new MemberListAdapter(context, groupData, childData);
		elvMember.setAdapter(adapter);
		elvMember
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View childView, int groupPosition, int childPosition, long id) {

						// The positions index the parallel lists built by sortMember, so they
						// match the adapter only while those lists stay unchanged.
						MemberEntity entity = childData.get(groupPosition).get(childPosition);
						intent = new Intent(context, MemberDetailActivity.class);
						intent.putExtra("cardnum", entity.getCardnum());
						context.startActivity(intent);

						// Returning false leaves the click unconsumed, so the list's default
						// handling still runs.
						return false;
					}
				});

		btnScan = (Button) view.findViewById(R.id.btn_scan);
		btnScan.setOnClickListener(this);

	}

	/**
	 * 获取会员列表
	 */
	protected void getMemberList() {
		// Both lists are cleared before the request and refilled only by sortMember after a
		// successful reply, so a failed request leaves them empty.
		childData.clear();
		groupData.clear();
		// With the defaults this is "pagesize=1000&currentpage=1", so only the first 1000 members
		// are requested.
		String request = "pagesize=" + pagesize + "&currentpage=" + currentpage;

		RequestParams params = context.getMemberParams(request);

		context.http.send(HttpRequest.HttpMethod.POST,
				context.getApiURLById(R.string.getMemberList), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (loadingDialog != null && loadingDialog.isShowing())
								loadingDialog.dismiss();

							String result = responseInfo.result;

							String decriptString = DesUtil.decrypt(result,
									context.getMemberDesKey());

							JSONObject jsonObject = new JSONObject(
									decriptString);
							// Any status other than "1", and any JSON error, is dropped without a
							// message, and loaded stays false.
							if ("1".equals(jsonObject.getString("status"))) {
								JSONObject dataObject = jsonObject.getJSONObject("data");
								JSONArray memberArray = dataObject.getJSONArray("list");

								memberDatas = new Gson()
										.fromJson(
												memberArray.toString(),
												new TypeToken<List<MemberEntity>>() {
												}.getType());

								sortMember(memberDatas);
								loaded = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = PromptUtil.showProgressDialog(context,
								"正在加载...");
					}

				});
	}

	protected void sortMember(List<MemberEntity> members) {
		// Collections.sort is stable, so members with equal levels keep the server's order.
		Collections.sort(members, new MemberComparator());

		// LinkedHashMap keeps card names in the order they first appear in the sorted list, so
		// each group's position follows the lowest level among its members. Example: sorted
		// members (level 1, "Gold"), (level 2, "Silver"), (level 3, "Gold") give group Gold with
		// amount "2", then Silver with amount "1".
		Map<String, List<MemberEntity>> map = new LinkedHashMap<String, List<MemberEntity>>();
		String key;
		for (MemberEntity entity : members) {
			key = entity.getCardname();
			if (map.keySet().contains(key)) {
				map.get(entity.getCardname()).add(entity);
			} else {
				List<MemberEntity> memberEntities = new ArrayList<MemberEntity>();
				memberEntities.add(entity);
				map.put(key, memberEntities);
			}
		}

		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			key = iterator.next();
			List<MemberEntity> values = map.get(key);

			Map<String, String> group = new HashMap<String, String>();
			group.put("group", key);
			group.put("amount", "" + values.size());
			groupData.add(group);
			childData.add(values);
		}

		// Handing the same lists back and notifying makes the adapter redraw with the new groups.
		adapter.setGroupData(groupData);
		adapter.setChildData(childData);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scan:
			intent = new Intent(context, CaptureActivity.class);
			// The capture screen is started through the host activity, so its result goes to the
			// host's onActivityResult with request code HomeActivity.RESULT_FOR_MEMBER, not to
			// this fragment.
			context.startActivityForResult(intent, HomeActivity.RESULT_FOR_MEMBER);
			break;
		}
	}

	public class MemberComparator implements Comparator<MemberEntity> {
		@Override
		public int compare(MemberEntity member1, MemberEntity member2) {
			// Orders members ascending by the natural order of the value getLevel returns.
			return member1.getLevel().compareTo(member2.getLevel());
		}
	}

	/**
	 * 获取会员列表
	 */
	protected void getMemberList(String key) {
		// Keyword search asks for page 1 with at most 10 results, and only the first result is
		// used; key "138" gives "currentpage=1&pagesize=10&keyword=138". This overload leaves
		// groupData, childData and loaded untouched.
		String request = "currentpage=1&pagesize=10&keyword=" + key;

		RequestParams params = context.getMemberParams(request);

		context.http.send(HttpRequest.HttpMethod.POST,
				context.getApiURLById(R.string.getMemberList), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						PromptUtil.toast(context, "网络连接失败,请检查您的网络设置！");
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();

						try {
							String result = responseInfo.result;

							String decriptString = DesUtil.decrypt(result,
									context.getMemberDesKey());

							JSONObject jsonObject = new JSONObject(
									decriptString);
							if ("1".equals(jsonObject.getString("status"))) {
								JSONObject dataObject = jsonObject.getJSONObject("data");
								JSONArray memberArray = dataObject.getJSONArray("list");

								// An empty list, a status other than "1" and a JSON error all end
								// with the same "not found" toast.
								if (memberArray.length() == 0) {
									PromptUtil.toast(context, "未搜索到相关会员");
									return;
								}

								List<MemberEntity> foundMembers = new Gson()
										.fromJson(
												memberArray.toString(),
												new TypeToken<List<MemberEntity>>() {
												}.getType());

								// 进入会员详情页
								intent = new Intent(context,
										MemberDetailActivity.class);
								// Only the first match's card number is passed on; the detail
								// screen loads the full record itself.
								intent.putExtra("cardnum", foundMembers.get(0)
										.getCardnum());
								context.startActivity(intent);
							} else {
								PromptUtil.toast(context, "未搜索到相关会员");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							PromptUtil.toast(context, "未搜索到相关会员");
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = PromptUtil.showProgressDialog(context,
								"正在搜索...");
					}

				});
	}
}
