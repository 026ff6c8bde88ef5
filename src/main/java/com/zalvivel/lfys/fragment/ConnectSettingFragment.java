/*
 * Shows a switch that turns on Bluetooth printer setup, scans for Bluetooth LE devices for up to
 * 20 seconds and lists each named device once, keyed by its address. Tapping a listed device
 * starts pairing it, connects it, or offers a test print if a print connection is already open.
 * The datas list, the isScaning flag and the scanTimingTask posted on handler tie startScan,
 * onLeScan and stopScan together. EventBus events report whether enabling Bluetooth succeeded and
 * which row to mark. A broadcast receiver registered in initViews and unregistered in onDestroy
 * follows adapter, bond and ACL connection changes.
 */
package com.zalvivel.lfys.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalvivel.lfys.R;
import com.zalvivel.lfys.adapter.BluetoothDeviceAdapter;
import com.zalvivel.lfys.event.BluetoothRequestEvent;
import com.zalvivel.lfys.event.IsBoudedEvent;
import com.zalvivel.lfys.module.PrintTestModule;
import com.zalvivel.lfys.util.BluetoothPrintUtil;
import com.zalvivel.lfys.util.BluetoothUtil;
import com.zalvivel.lfys.util.PromptUtil;
import com.zalvivel.lfys.view.circleimageview.CustomAlertDialog;
import com.zalvivel.lfys.view.circleimageview.SettingCheckItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConnectSettingFragment extends BaseFragment implements SettingCheckItem.OnCheckedChanged {
	/**
	 * Guards startScan against starting a second LE scan; only stopScan clears it.
	 */
	private boolean isScaning = false;
	private Handler handler = new Handler();
	/**
	 * 20 * 1000 = 20000 ms, after which scanTimingTask ends the scan.
	 */
	private final int SCAN_DELAY = 20 * 1000;
	@ViewInject(R.id.sc_connect_printer)
	private SettingCheckItem scConnectPrinter;
	@ViewInject(R.id.ll_device)
	private LinearLayout llDevice;
	@ViewInject(R.id.lv_device)
	private ListView lvDevice;
	@ViewInject(R.id.tv_status)
	private TextView tvStatus;
	/**
	 * Devices found in the current scan; emptied at each startScan and added to by onLeScan after
	 * checkExist.
	 */
	private List<BluetoothDevice> datas = new ArrayList<BluetoothDevice>();
	private BluetoothDeviceAdapter adapter;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothStateReceiver mBluetoothStateReceiver;

	@Override
	protected void initViews() {
		super.initViews();
		// Lets onRequestFinish and onChecked receive events; paired with the unregister in
		// onDestroy.
		EventBus.getDefault().register(this);
		scConnectPrinter.setOnCheckedChanged(this);
		initReceiver();
		// Stays null on hardware without Bluetooth, which is why the null checks here, in fillData
		// and in onChanged exist.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		adapter = new BluetoothDeviceAdapter(context);
		lvDevice.setAdapter(adapter);
		lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BluetoothDevice device = (BluetoothDevice) adapter.getItem(position);
				// Three cases: bonded with an open print connection shows the test dialog, bonded
				// without one connects, and unbonded starts pairing.
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
					if (BluetoothPrintUtil.isConnected()) {
						showTestDialog();
						LogUtils.i("-------0");
					} else {
						LogUtils.i(device.getBondState() + "-------1");
						BluetoothUtil.connectDevice(device);
					}
				} else {
					// 配对
					try {
						LogUtils.i("-------2");
						// createBond is invoked by reflection; failures are only printed, and the
						// outcome arrives later as ACTION_BOND_STATE_CHANGED in
						// BluetoothStateReceiver.
						BluetoothDevice.class.getMethod("createBond").invoke(device);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			startScan();
		}
		// Runs after startScan so the saved switch state decides list visibility: startScan shows
		// the list, and fillData hides it again if the switch is off.
		fillData();
	}

	/**
	 * The switch shows the saved preference only while the adapter is on, otherwise it is forced
	 * off; e.g. Bluetooth off with the preference true gives an unchecked switch and a hidden
	 * list.
	 */
	private void fillData() {
		boolean isChecked = false;
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			isChecked = context.sputil.getBoolean(getResources().getString(R.string.sp_connect_printer), false);
		}
		scConnectPrinter.setChecked(isChecked);
		if (!isChecked) {
			llDevice.setVisibility(View.GONE);
		} else {
			llDevice.setVisibility(View.VISIBLE);
		}
	}

	@Subscribe
	public void onRequestFinish(BluetoothRequestEvent event) {
		// Answers a request to enable Bluetooth: success starts the scan, anything else turns the
		// switch back off.
		if (event.resultCode == context.RESULT_OK) {
			startScan();
		} else {
			PromptUtil.toast(context, "打开蓝牙失败");
			scConnectPrinter.setChecked(false);
		}
	}

	@Subscribe
	public void onChecked(IsBoudedEvent event) {
		lvDevice.setItemChecked(event.position, true);
	}

	@Override
	public void onChanged(SettingCheckItem item, boolean isChecked) {
		if (mBluetoothAdapter == null) {
			PromptUtil.toast(context, "当前手机不支持蓝牙");
			return;
		}
		if (item.getId() == R.id.sc_connect_printer) {
			if (isChecked) {
				// With Bluetooth off it only asks for it to be opened; the scan starts later, when
				// onRequestFinish gets a successful BluetoothRequestEvent.
				if (!BluetoothUtil.isBluetoothOn()) {
					// 蓝牙未打开
					PromptUtil.toast(context, "请先打开蓝牙");
					BluetoothUtil.openBluetooth(context);
				} else {
					// 可以扫描设备了
					startScan();
				}
			} else {
				llDevice.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The list is cleared and the searching text shown on every call, even while a scan runs, so a
	 * repeated call empties the visible list and lets the running scan fill it again.
	 */
	private void startScan() {
		datas.clear();
		adapter.setData(datas);
		llDevice.setVisibility(View.VISIBLE);
		tvStatus.setText("正在查找...");
		if (isScaning) {
			return;
		}
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isEnabled()) {
				// The timeout is posted before the scan starts, so every started scan is ended by
				// scanTimingTask unless stopScan cancels it first.
				handler.postDelayed(scanTimingTask, SCAN_DELAY);
				isScaning = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			} else {
				BluetoothUtil.openBluetooth(context);
			}
		}
	}

	private void stopScan() {
		isScaning = false;
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		// Removing the pending timeout keeps an old task from stopping a later scan.
		handler.removeCallbacks(scanTimingTask);
		tvStatus.setText("");
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Devices without a name are skipped, and a device that advertises repeatedly is added
			// only once because checkExist compares addresses.
			if (device != null && !TextUtils.isEmpty(device.getName()) && !checkExist(device)) {
				datas.add(device);
				adapter.setData(datas);
			}
		}
	};

	/**
	 * Linear search of datas by hardware address; returns false for an empty list.
	 */
	private boolean checkExist(BluetoothDevice device) {
		for (BluetoothDevice bd : datas) {
			if (bd.getAddress().equals(device.getAddress())) {
				return true;
			}
		}
		return false;
	}

	private void initReceiver() {
		mBluetoothStateReceiver = new BluetoothStateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		// Registered against context, so it must be unregistered through the same context, as
		// onDestroy does.
		context.registerReceiver(mBluetoothStateReceiver, intentFilter);
	}

	class BluetoothStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// BOND_NONE drops the print connection; the other two states only show progress
				// toasts.
				switch (device.getBondState()) {
				case BluetoothDevice.BOND_BONDED:
					PromptUtil.toast(context, "已匹配");
					break;

				case BluetoothDevice.BOND_BONDING:
					PromptUtil.toast(context, "正在匹配...");
					break;
				case BluetoothDevice.BOND_NONE:
					BluetoothPrintUtil.disConnect();
					break;
				default:
					break;
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				// Reads the adapter's current state instead of the intent's extra; STATE_ON and
				// STATE_OFF rerun fillData so the switch follows the radio.
				switch (mBluetoothAdapter.getState()) {
				case BluetoothAdapter.STATE_TURNING_OFF:
					tvStatus.setText("正在关闭蓝牙...");
					PromptUtil.toast(context, "正在关闭蓝牙...");
					break;
				case BluetoothAdapter.STATE_OFF:
					PromptUtil.toast(context, "蓝牙已关闭");
					fillData();
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					tvStatus.setText("正在打开蓝牙...");
					PromptUtil.toast(context, "正在打开蓝牙...");
					break;
				case BluetoothAdapter.STATE_ON:
					PromptUtil.toast(context, "蓝牙已打开");
					fillData();
					break;
				case BluetoothAdapter.STATE_CONNECTING:
					tvStatus.setText("正在连接...");
					PromptUtil.toast(context, "正在连接...");
					break;
				case BluetoothAdapter.STATE_CONNECTED:
					tvStatus.setText("连接成功");
					break;
				default:
					break;
				}
			} else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Checks for a null name before lowercasing, so the match ignores case and unnamed
				// devices never open the dialog.
				if (bd.getName() != null && bd.getName().toLowerCase().equals("printer001")) {
					showTestDialog();
				}
			}
		}
	}

	/**
	 * The dialog's cancel button is relabelled and used as the test trigger: it prints a
	 * PrintTestModule and then dismisses.
	 */
	private void showTestDialog() {
		final CustomAlertDialog dialog = new CustomAlertDialog(context, "连接成功");
		dialog.setCancleTitle("马上测试");
		dialog.setOnCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BluetoothPrintUtil.print(new PrintTestModule());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Runs SCAN_DELAY after startScan; the empty-result toast is posted through runOnUiThread,
	 * then stopScan ends the scan.
	 */
	private Runnable scanTimingTask = new Runnable() {

		@Override
		public void run() {
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (datas.size() == 0) {
						PromptUtil.toast(context, "没有发现蓝牙打印机");
					}
				}
			});
			stopScan();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		context.unregisterReceiver(mBluetoothStateReceiver);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_connect_setting;
	}
}
