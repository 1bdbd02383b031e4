/*
 * Shows the user's saved delivery addresses, fetched from the server each time the fragment
 * resumes, and lets the user pick, edit or delete one. The "class" argument sets the mode: from a
 * cart, tapping a row sends the address back to the calling activity as a result; otherwise the
 * row goes to the host activity through OnAddressEidtor. Server replies come in through
 * onRemoteAccessResult, which only stores data and posts message codes 17, 18 or 19 to the
 * handler. All view changes happen in the handler. A successful delete triggers a fresh fetch, so
 * the list shown always comes from the server.
 */
package com.ellarel.yicall.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.UserEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressListFragment extends Fragment implements RemoteAccessCallbackInterface {
    private String ADDRESS_TABLE = "address_table";
    private View rootView;
    private TextView noDataText;
    private ListView addressList;
    private FrameLayout frameLayout;
    private LinearLayout noDataLinear;
    private Button goShopBtn;
    private OnAddressEidtor onAddressEidtor;
    private RemoteAccess remoteAccess;
    /**
     * Replaced wholesale by each successful fetch. It stays null until the first reply arrives,
     * which is why getAddressAmount guards against null.
     */
    private List<Map<String, Object>> addressData;
    /**
     * 1 means edit mode, 2 means pick-for-cart mode. It stays 1 when the fragment has no
     * arguments.
     */
    private int mode = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments the default mode 1 is kept. With arguments, only the exact value
        // "cart" selects mode 2.
        if (getArguments() != null) {
            if (getArguments().getString("class").equals("cart")) {
                mode = 2;
            } else {
                mode = 1;
            }
        }
        // Inflated with no parent, so the layout root's own layout params are not applied from a
        // container.
        rootView = inflater.inflate(R.layout.fragment_address_list, null);
        addressList = (ListView) rootView.findViewById(R.id.address_list);
        addressList.setOnItemClickListener(onItemClickListener);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_layout);
        noDataLinear = (LinearLayout) rootView.findViewById(R.id.in_lt);
        noDataText = (TextView) rootView.findViewById(R.id.user_hint_one);
        goShopBtn = (Button) rootView.findViewById(R.id.go_shopping_btn);
        // The empty-state block is reused here for the address message. Its shopping button is
        // hidden because it does not apply.
        noDataText.setText(R.string.address_not_set);
        goShopBtn.setVisibility(View.INVISIBLE);
        // The RemoteAccess created here is reused by onResume, the delete dialog and the refetch
        // after a delete. It therefore has to exist before onResume runs.
        remoteAccess = new RemoteAccess(getActivity());
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnAddressEidtor, or this cast throws ClassCastException
        // when the fragment attaches.
        onAddressEidtor = (OnAddressEidtor) activity;
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes addressData directly. This works because the adapter is built
            // on that same list.
            Map<String, Object> map = addressData.get(position);
            UserEntity userEntity = new UserEntity();
            userEntity.setId(map.get("id").toString());
            userEntity.setPhone(map.get("phone").toString());
            userEntity.setAreaAddressName(map.get("areaAddressName").toString());
            userEntity.setAreaName(map.get("areaName").toString());
            // isDefault must hold a Boolean. A missing value would fail when unboxed into the
            // setter.
            userEntity.setIsDefault((Boolean) map.get("isDefault"));
            userEntity.setCompanyId(map.get("companyId").toString());
            userEntity.setAreaAddressId(map.get("areaAddressId").toString());
            userEntity.setFirstName(map.get("firstName").toString());
            userEntity.setCompanyName(map.get("companyName").toString());
            userEntity.setAreaId(map.get("areaId").toString());
            // The address field may be absent or null. Both cases become "", so UserEntity never
            // holds a null address from here.
            if (map.containsKey("address")) {
                userEntity.setAddress(map.get("address") == null ? "" : map.get("address").toString());
            }else{
                userEntity.setAddress("");
            }
            // In mode 1 the activity decides what editing means. The fragment only supplies the
            // filled UserEntity.
            if (mode == 1) {
                onAddressEidtor.onAddressEditor(userEntity);
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("address", userEntity);
                intent.putExtra("bundle", bundle);
                // Picking for a cart only succeeds when the address's companyId equals
                // Constant.schoolId. Otherwise the activity stays open and a toast asks the user
                // to choose an address at the product's school.
                if (map.get("companyId").toString().equals(Constant.schoolId)) {
                    // Result code 20 carries the address as a Serializable under "address", inside
                    // a Bundle stored as the "bundle" extra. The caller has to unpack both layers.
                    getActivity().setResult(20, intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), "学校地址与商品所在的学校不一致，请重选", Toast.LENGTH_SHORT).show();
                }

            }
        }
    };

    /**
     * UI work is funnelled through this handler, keyed on msg.what. 17 means the list loaded, 18
     * means a delete failed with a server message in obj, and 19 means a delete succeeded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    // The frame is revealed only once a fetch has answered. This avoids flashing
                    // the empty state before data exists.
                    frameLayout.setVisibility(View.VISIBLE);
                    // An empty list shows the "address not set" block and attaches no new adapter.
                    // Rows from any earlier adapter stay on the ListView.
                    if (addressData.size() > 0) {
                        noDataLinear.setVisibility(View.INVISIBLE);
                        AddressAdapter addressAdapter = new AddressAdapter(addressData);
                        addressList.setAdapter(addressAdapter);
                    } else {
                        noDataLinear.setVisibility(View.VISIBLE);
                    }
                    break;
                case 18:
                    // msg.obj is the server's error message, put there by onRemoteAccessResult.
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title).setMessage((String) msg.obj)
                            .setPositiveButton(R.string.positive_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    break;
                case 19:
                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    // After a delete the whole list is fetched again rather than the row being
                    // removed locally. That reply returns through code 17 and rebuilds the
                    // adapter.
                    remoteAccess.remoteGet(Constant.getAddressUrl,
                            HashMap.class, AddressListFragment.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each successful fetch builds a new adapter around the current list. Rows read their maps
     * straight from it by position.
     */
    class AddressAdapter extends BaseAdapter {
        List<Map<String, Object>> list;

        public AddressAdapter(List<Map<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row views are recycled through a ViewHolder stored as the tag. Every field and
            // listener is therefore set again below on each call, so recycled rows never keep an
            // old row's data.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.list_address, null);
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.buyer_name);
                viewHolder.buyerEditor = (TextView) convertView.findViewById(R.id.edit_address);
                viewHolder.telText = (TextView) convertView.findViewById(R.id.buyer_tel);
                viewHolder.address_delete = (TextView) convertView.findViewById(R.id.address_delete);
                viewHolder.addressText = (TextView) convertView.findViewById(R.id.buyer_address);
                viewHolder.approve = (TextView) convertView.findViewById(R.id.approve);
                viewHolder.checkbox_item = (CheckBox) convertView.findViewById(R.id.checkbox_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameText.setText((String) list.get(position).get("firstName"));
            viewHolder.telText.setText((String) list.get(position).get("phone"));
            // The list stores the default flag as a Boolean. Only the default address shows the
            // checkbox and the approve label.
            final boolean flag = (Boolean) list.get(position).get("isDefault");
            System.out.println(flag + "..............");
            if (flag) {
                viewHolder.checkbox_item.setVisibility(View.VISIBLE);
                viewHolder.approve.setVisibility(View.VISIBLE);
                // The displayed address is companyName, areaName, areaAddressName and the optional
                // free-text address, joined with no separators. For example, "North Campus",
                // "Building 3" and "Room 210" become "North CampusBuilding 3Room 210".
                String address = (String) list.get(position).get("companyName") +
                        (String) list.get(position).get("areaName")
                        + (String) list.get(position).get("areaAddressName")
                        + (list.get(position).get("address") == null ? "" : (String) list.get(position).get("address"));
                // Only the default row passes its text through Html.fromHtml, so markup in those
                // fields is interpreted there. Other rows show the raw string.
                viewHolder.addressText.setText(Html.fromHtml(address));
            } else {
                viewHolder.checkbox_item.setVisibility(View.GONE);
                viewHolder.approve.setVisibility(View.GONE);
                String address = (String) list.get(position).get("companyName") +
                        (String) list.get(position).get("areaName")
                        + (String) list.get(position).get("areaAddressName")
                        + (list.get(position).get("address") == null ? "" : (String) list.get(position).get("address"));
                viewHolder.addressText.setText(address);
            }
            // position is captured as final by the click listeners below. They act on the row that
            // was bound when the view was filled.
            viewHolder.address_delete.setTag(position);
            viewHolder.address_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_title).setMessage(R.string.del_address_confirm)
                            .setPositiveButton(R.string.positive_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The delete request sends the row's id as a query parameter,
                                    // for example id 42 gives deleteAddressUrl + "?id=42". The
                                    // reply is matched in onRemoteAccessResult because the URL
                                    // contains deleteAddressUrl.
                                    remoteAccess.remoteAccess(Constant.deleteAddressUrl + "?id="
                                            + list.get(position).get("id").toString(), AddressListFragment.this);

                                }
                            })
                            .setNegativeButton(R.string.nagetivie_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            });
            viewHolder.buyerEditor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This builds the same UserEntity as the item click. The default flag,
                    // however, is the value captured in getView, not one read from the map again.
                    Map<String, Object> map = list.get(position);
                    UserEntity userEntity = new UserEntity();
                    userEntity.setId(map.get("id").toString());
                    userEntity.setPhone(map.get("phone").toString());
                    userEntity.setAreaAddressName(map.get("areaAddressName").toString());
                    userEntity.setAreaName(map.get("areaName").toString());
                    userEntity.setIsDefault((Boolean) flag);
                    userEntity.setCompanyId(map.get("companyId").toString());
                    userEntity.setAreaAddressId(map.get("areaAddressId").toString());
                    userEntity.setFirstName(map.get("firstName").toString());
                    userEntity.setCompanyName(map.get("companyName").toString());
                    userEntity.setAreaId(map.get("areaId").toString());
                    if (map.containsKey("address")) {
                        userEntity.setAddress(map.get("address") == null ? "" : map.get("address").toString());
                    }else{
                        userEntity.setAddress("");
                    }
                    onAddressEidtor.onAddressEditor(userEntity);
                }
            });

            return convertView;
        }
    }

    private final class ViewHolder {
        public TextView nameText;
        public TextView telText;
        public TextView address_delete;
        public TextView addressText;
        public TextView buyerEditor;
        public TextView approve;
        public CheckBox checkbox_item;
    }

    /**
     * Implemented by the host activity. In mode 1 it receives the tapped address, or the address
     * whose edit button was pressed in any mode.
     */
    public interface OnAddressEidtor {
        void onAddressEditor(UserEntity userEntity);
    }

    @Override
    public void onRemoteAccessResult(String url, RemoteAccessResult remoteAccessResult) {
        // Replies are routed by substring match on the request URL. This is what lets the delete
        // URL with its "?id=" suffix still match.
        if (url.indexOf(Constant.getAddressUrl) >= 0) {
            if (remoteAccessResult.getCode() == Constant.SUCCESS) {
                // A failed fetch changes nothing and posts no message. The previous list and the
                // hidden frame stay as they were.
                addressData = (List<Map<String, Object>>) remoteAccessResult.getData();
                handler.sendEmptyMessage(17);
            }
        } else if (url.indexOf(Constant.deleteAddressUrl) >= 0) {
            if (remoteAccessResult.getCode() == Constant.SUCCESS) {
                handler.sendEmptyMessage(19);//删除成功
            } else {
                // The message carries the server's text so the handler can show it in the failure
                // dialog.
                Message message = new Message();
                message.what = 18;//删除失败
                message.obj = remoteAccessResult.getMessage();
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onRemoteAccessFile(String url, String fileId, String storagePath) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume means that returning from an edit screen reloads the list with
        // any changes.
        remoteAccess.remoteGet(Constant.getAddressUrl,
                HashMap.class, AddressListFragment.this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns 0 before the first successful fetch. After that it counts the addresses from the
     * latest reply.
     */
    public int getAddressAmount() {
        return addressData == null ? 0 : addressData.size();
    }
}
