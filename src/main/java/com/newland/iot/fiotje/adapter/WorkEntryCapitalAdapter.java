/*
 * Renders the input rows for one Work. Each Field in work.field becomes a row chosen by
 * field_type: a single choice from dict_value, a text input, an integer or decimal stepper, or,
 * for type 10, either an entity choice or an inline list of entity steppers depending on
 * show_type. Every row writes what the user enters back into its Field object, through
 * field_value, selDVIndex, selEVIndex or, via MultiChoiseAdapter, the entity values. The caller
 * therefore collects the entries from the same Work it passed in. Rows are inflated fresh on each
 * getView and refilled from the Field, so scrolling a row out and back in keeps what was entered.
 */
package com.newland.iot.fiotje.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.newland.iot.core.view.NoScrollListView;
import com.newland.iot.core.view.Utility;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.model.ListMenuInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 农作物投入品登记adapter
 */
public class WorkEntryCapitalAdapter extends BaseAdapter {

    /**
     * Is null when the adapter was built with a null work. getCount then reports 0, so getItem and
     * getView are never reached.
     */
    public List<ListMenuInfo.Field> field;
    private LayoutInflater inflater;
    private Context mContext;

    public WorkEntryCapitalAdapter(Context context, ListMenuInfo.Work work) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        if (work != null) {
            field = work.field;
        }
    }

    @Override
    public int getCount() {
        return field != null ? field.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return field.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is handed on, but none of the builders reuse it; each one returns a newly
        // inflated view.
        return createViewItem(convertView, field.get(position));
    }

    private View createViewItem(View convertView, final ListMenuInfo.Field field) {

        // Switching on a String needs a non-null field_type, since a null value throws
        // NullPointerException. A type not listed here returns convertView unchanged.
        switch (field.field_type) {
            case "5"://单选类型
                convertView = createSingleSelectionView(convertView, field);
                break;
            case "6"://字符串输入类型
                convertView = createStrInputItem(convertView, field);
                break;
            case "1"://整数输入
                convertView = createIntInputItem(convertView, field);
                break;
            case "2"://小数输入
                convertView = createFloatInputItem(convertView, field);
                break;
            case "10"://单选/多选
                convertView = createSingleAndMultiSelectionView(convertView, field);

                break;
        }
        return convertView;
    }

    private View createSingleAndMultiSelectionView(View convertView, final ListMenuInfo.Field field) {
        // "1".equals(...) is null-safe, so a missing show_type goes to the inline multi-selection
        // branch.
        if ("1".equals(field.show_type)) {
            //普通单选
            convertView = createEntitySingleSelectionView(convertView, field);
        } else {
            //多选套表用
            convertView = createInlineMultiSelectionView(convertView, field);
        }
        return convertView;

    }

    private View createInlineMultiSelectionView(View convertView, final ListMenuInfo.Field field) {
        // The entity rows are laid out inline inside this list row rather than in a dialog.
        View myInputView = inflater.inflate(R.layout.dialog_work_entery_input_int_list, null);
        NoScrollListView inputsLv = (NoScrollListView) myInputView.findViewById(R.id.lv_inputs);

        // The nested adapter edits field.entity_value in place, so values typed into these rows
        // end up in this Field without any extra copying.
        MultiChoiseAdapter dialogAdapter = new MultiChoiseAdapter(mContext, field.entity_value);
        inputsLv.setAdapter(dialogAdapter);
        Utility.setListViewHeightBasedOnChildren(inputsLv);
        convertView = myInputView;
        return convertView;
    }

    private View createStrInputItem(View convertView, final ListMenuInfo.Field field) {
        View myInputView = inflater.inflate(R.layout.item_work_entery_input_string, null);

        TextView tvName = (TextView) myInputView.findViewById(R.id.tv_name);
        final EditText etInput = (EditText) myInputView.findViewById(R.id.et_input);
        TextView tvUnit = (TextView) myInputView.findViewById(R.id.tv_unit);

        tvName.setText(field.field_name);
        tvUnit.setText(field.field_unit);
        // A row built again shows what was entered before.
        etInput.setText(field.field_value);

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke stores the trimmed text, so field_value never has leading or
                // trailing spaces even if the field shows them.
                field.field_value = etInput.getText().toString().trim();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        convertView = myInputView;
        return convertView;
    }

    private View createIntInputItem(View convertView, final ListMenuInfo.Field field) {
        View myInputView = inflater.inflate(R.layout.item_work_entery_input_int, null);

        TextView tvName = (TextView) myInputView.findViewById(R.id.tv_name);
        TextView tvUnit = (TextView) myInputView.findViewById(R.id.tv_unit);
        final ImageView imgDecrease = (ImageView) myInputView.findViewById(R.id.img_decrease);
        final EditText etInput = (EditText) myInputView.findViewById(R.id.et_number);
        ImageView imgAdd = (ImageView) myInputView.findViewById(R.id.img_add);

        tvUnit.setText(field.field_unit);
        tvName.setText(field.field_name);
        //点击减号----------------------------------------------------------------------------------
        imgDecrease.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String inputText = etInput.getText().toString().trim();
                if (!TextUtils.isEmpty(inputText)) {
                    // Whole-number step: "5" becomes "4", and "0" stays "0" because values below 1
                    // are set to 0.
                    int numInput;
                    try {
                        numInput = Integer.parseInt(inputText);
                    } catch (NumberFormatException e) {
                        return; // too long for a whole number: the step is not taken
                    }
                    if (numInput >= 1) {
                        numInput--;
                    } else {
                        numInput = 0;
                    }
                    etInput.setText(numInput + "");
                    // The setText just above has already stored the same text through the watcher;
                    // this sets it again directly.
                    field.field_value = numInput + "";
                }

            }
        });
        //输入字符监听改变---------------------------------------------------------------------------
        etInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                field.field_value = etInput.getText().toString().trim();
                if (!field.field_value.equals("")) {
                    // Cuts everything from the first dot. For example, typing "12.7" stores "12"
                    // and puts "12" back into the field. That setText runs this watcher again with
                    // "12", which then takes the else branch and updates the minus button.
                    if (field.field_value.contains(".")) {//当前输入的不是整形
                        field.field_value = field.field_value.substring(0, field.field_value.indexOf("."));
                        etInput.setText(field.field_value);
                    } else {
                        // The minus button gets its active background only while the value is
                        // above 0; a number too long for an int leaves it as it is.
                        try {
                            if (Integer.parseInt(field.field_value) > 0) {
                                imgDecrease.setBackgroundResource(R.drawable.btn_jian_selector);
                            } else {
                                imgDecrease.setBackgroundResource(R.drawable.jian_nor);
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //点击加号----------------------------------------------------------------------------------
        imgAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String inputText = etInput.getText().toString().trim();
                if (!TextUtils.isEmpty(inputText)) {
                    int numInput;
                    try {
                        numInput = Integer.parseInt(inputText);
                    } catch (NumberFormatException e) {
                        return; // too long for a whole number: the step is not taken
                    }
                    // "7" becomes "8". A negative value such as "-3" jumps straight to 1.
                    if (numInput >= 0) {
                        numInput++;
                    } else {
                        numInput = 1;
                    }
                    etInput.setText(numInput + "");
                    field.field_value = numInput + "";
                }
            }
        });
        // A row built again shows what was entered before; the watcher above sets the minus
        // button to match.
        if (field.field_value != null) {
            // Filled after the watcher is attached, so the stored value passes through the
            // dot-cutting and the minus-button check once.
            etInput.setText(field.field_value);
        }
        convertView = myInputView;
        return convertView;
    }

    private View createFloatInputItem(View convertView, final ListMenuInfo.Field field) {
        View myInputView = inflater.inflate(R.layout.item_work_entery_input_int, null);

        TextView tvName = (TextView) myInputView.findViewById(R.id.tv_name);
        TextView tvUnit = (TextView) myInputView.findViewById(R.id.tv_unit);
        final ImageView imgDecrease = (ImageView) myInputView.findViewById(R.id.img_decrease);
        final EditText etInput = (EditText) myInputView.findViewById(R.id.et_number);
        ImageView imgAdd = (ImageView) myInputView.findViewById(R.id.img_add);

        tvUnit.setText(field.field_unit);
        tvName.setText(field.field_name);
        //点击减号----------------------------------------------------------------------------------
        imgDecrease.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String inputText = etInput.getText().toString().trim();
                if (!TextUtils.isEmpty(inputText)) {
                    float numInput;
                    try {
                        numInput = Float.parseFloat(inputText);
                    } catch (NumberFormatException e) {
                        return; // a lone "." is not a number yet
                    }
                    // Subtracts 0.01 from the reparsed text and rounds to two places with "#0.00".
                    // For example, "2.5" gives 2.49 and shows "2.49". Anything under 0.01, such as
                    // "0.005", becomes "0.0".
                    DecimalFormat decimalFormat = new DecimalFormat("#0.00");

                    if (numInput >= 0.01) {
                        String inputString = decimalFormat.format(Float.valueOf(inputText) - Float.valueOf("0.01"));
                        numInput = Float.valueOf(inputString);
                    } else {
                        numInput = 0;
                    }
                    etInput.setText(numInput + "");
                    field.field_value = numInput + "";
                }
            }
        });
        //输入监听------------------------------------------------------------------------
        etInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                field.field_value = etInput.getText().toString().trim();
                if (!field.field_value.equals("")) {
                    // Any non-empty text is parsed as a float. A value above 0 gives the minus
                    // button its active background; a lone "." leaves it as it is.
                    try {
                        // Negative numbers and "0.0" both count as not above 0 and get jian_nor.
                        float numInput = Float.parseFloat(field.field_value);
                        if (numInput > 0) {
                            imgDecrease.setBackgroundResource(R.drawable.btn_jian_selector);
                        } else {
                            imgDecrease.setBackgroundResource(R.drawable.jian_nor);
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //点击加号--------------------------------------------------------------------------
        imgAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String inputText = etInput.getText().toString().trim();
                if (!TextUtils.isEmpty(inputText)) {
                    float numInput;
                    try {
                        numInput = Float.parseFloat(inputText);
                    } catch (NumberFormatException e) {
                        return; // a lone "." is not a number yet
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                    if (numInput >= 0) {
                        // The sum is done in double and rounded to two places: "2.5" gives "2.51"
                        // and "0" gives "0.01". A negative value jumps to "1.0" instead of
                        // stepping.
                        String inputString = decimalFormat.format(numInput + 0.01);
                        numInput = Float.valueOf(inputString);
                    } else {
                        numInput = 1;
                    }
                    etInput.setText(numInput + "");
                    field.field_value = numInput + "";
                }
            }
        });
        // A row built again shows what was entered before; the watcher above sets the minus
        // button to match.
        if (field.field_value != null) {
            // Filled after the watcher is attached, so the restored value also sets the minus
            // button's background.
            etInput.setText(field.field_value);
        }
        convertView = myInputView;
        return convertView;

    }

    /**
     * 单选
     */
    private View createSingleSelectionView(View convertView, final ListMenuInfo.Field field) {
        // setSingleChoiceItems shows dict_value2 as the labels, while the click handler looks up
        // dict_value at the same index. The two lists must therefore hold the same entries in the
        // same order.
        field.dictValueTodictValue2();

        View commonView = inflater.inflate(R.layout.item_work_entery_title, null);
        // imgCommon is looked up but not changed, so the layout's own image is shown.
        ImageView imgCommon = (ImageView) commonView.findViewById(R.id.img_common);
        TextView tvCommonName = (TextView) commonView.findViewById(R.id.tv_common_name);
        final TextView tvCommonTip = (TextView) commonView.findViewById(R.id.tv_select_tip);
        tvCommonName.setText(field.field_name);
        // A row built again shows the entry chosen before.
        tvCommonTip.setText(field.selDVIndex >= 0 ? field.dict_value.get(field.selDVIndex).entry_name : "点击选择");

        commonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(mContext).setTitle("单选框")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(field.dict_value2, 0, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen index is kept on the Field, so the label set above
                                // shows the same entry when the row is rebuilt.
                                field.selDVIndex = which;
                                tvCommonTip.setText(field.dict_value.get(which).entry_name);
                                // Padding, background and colour are only applied when a choice is
                                // made here. A rebuilt row shows the restored name in the layout's
                                // default style.
                                tvCommonTip.setPadding(4, 4, 4, 4);
                                tvCommonTip.setBackgroundResource(R.drawable.tis_bg);
                                tvCommonTip.setTextColor(mContext.getResources().getColor(R.color.txt_color_work_entry_title_content));
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", null).show();

            }
        });
        convertView = commonView;
        return convertView;

    }

    /**
     * 实体值单选
     */
    private View createEntitySingleSelectionView(View convertView, final ListMenuInfo.Field field) {
        // Same pairing as the dict version: entity_value2 supplies the labels, and entity_value
        // must hold the matching entries in the same order for the index lookup below.
        field.entityValueToentityValue2();

        View commonView = inflater.inflate(R.layout.item_work_entery_title, null);
        ImageView imgCommon = (ImageView) commonView.findViewById(R.id.img_common);
        TextView tvCommonName = (TextView) commonView.findViewById(R.id.tv_common_name);
        final TextView tvCommonTip = (TextView) commonView.findViewById(R.id.tv_select_tip);
        tvCommonName.setText(field.field_name);
        // A row built again shows the entry chosen before.
        tvCommonTip.setText(field.selEVIndex >= 0 ? field.entity_value.get(field.selEVIndex).entity_name : "点击选择");

        commonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(mContext).setTitle("单选框")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(field.entity_value2, 0, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // Stored on the Field so the label above can be restored from
                                // selEVIndex after scrolling.
                                field.selEVIndex = which;
                                tvCommonTip.setText(field.entity_value.get(which).entity_name);
                                tvCommonTip.setPadding(4, 4, 4, 4);
                                tvCommonTip.setBackgroundResource(R.drawable.tis_bg);
                                tvCommonTip.setTextColor(mContext.getResources().getColor(R.color.txt_color_work_entry_title_content));
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", null).show();

            }
        });

        convertView = commonView;
        return convertView;

    }

    /**
     * Keeps a fixed "点击选择" label and opens the entity stepper list in a dialog when clicked.
     */
    private View createMultiSelectionView(View convertView, final ListMenuInfo.Field field) {
        View commonView = inflater.inflate(R.layout.item_work_entery_title, null);
        ImageView imgCommon = (ImageView) commonView.findViewById(R.id.img_common);
        TextView tvCommonName = (TextView) commonView.findViewById(R.id.tv_common_name);
        TextView tvCommonTip = (TextView) commonView.findViewById(R.id.tv_select_tip);
        tvCommonName.setText(field.field_name);
        tvCommonTip.setText("点击选择");

        commonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View myInputView = LayoutInflater.
                        from(mContext).
                        inflate(R.layout.dialog_work_entery_input_int_list, null);
                ListView inputsLv = (ListView) myInputView.findViewById(R.id.lv_inputs);

                // Edits go into field.entity_value as they are typed, through MultiChoiseAdapter's
                // watchers.
                MultiChoiseAdapter dialogAdapter = new MultiChoiseAdapter(mContext, field.entity_value);
                inputsLv.setAdapter(dialogAdapter);

                // Both buttons have empty handlers and only close the dialog, because the values
                // are already stored by the time either button is pressed. Pressing 取消 therefore
                // does not undo any changes.
                Dialog alertDialog = new AlertDialog.Builder(mContext).
                        setTitle("农资").
                        setIcon(R.drawable.ic_launcher).
                        setView(myInputView).
                        setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).
                        setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).
                        create();
                alertDialog.show();
            }
        });
        convertView = commonView;
        return convertView;
    }

}
