/*
 * Lists Bluetooth devices with their name, address and a state label. Replacing the data also
 * tells EventBus subscribers, through IsBoudedEvent, the index of the first device that
 * BluetoothUtil.isPrinter accepts.
 */
package com.zalvivel.lfys.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvivel.lfys.R;
import com.zalvivel.lfys.event.IsBoudedEvent;
import com.zalvivel.lfys.util.BluetoothUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 扫描到的蓝牙设备列表；当前选择的打印机所在行通过IsBoudedEvent标为选中
 */
public class BluetoothDeviceAdapter extends BaseListAdapter<BluetoothDevice> {

    public BluetoothDeviceAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<BluetoothDevice> devices) {
        super.setData(devices);
        // Only the first match is posted, and nothing is posted when no device matches. The loop
        // runs after super.setData, so the indexes refer to the new list.
        for (int i = 0; i < datas.size(); i++) {
            if (BluetoothUtil.isPrinter(datas.get(i))) {
                EventBus.getDefault().post(new IsBoudedEvent(i));
                break;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each row is inflated once and then reused, and the holder spares the findViewById
        // lookups on every reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bluetooth_device, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_device_address);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_device_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BluetoothDevice device = getItem(position);
        holder.tvName.setText(device.getName());
        holder.tvAddress.setText(device.getAddress());
        // The current-printer label takes precedence over the bond state, so a bonded printer
        // shows 当前打印机 rather than 已配对.
        if (BluetoothUtil.isPrinter(device)) {
            holder.tvState.setText("当前打印机");
        } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            holder.tvState.setText("已配对");
        } else {
            holder.tvState.setText("未配对");
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvName, tvAddress, tvState;
    }
}
