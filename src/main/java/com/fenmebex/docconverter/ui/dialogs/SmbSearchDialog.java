/*
 * Runs a background search for computers and lists them in a dialog while it runs. onCreate must
 * run before onCreateDialog, because it reads the accent colour and theme provider from the host
 * activity. onCreateDialog seeds the list with a spinner placeholder, starts ComputerSearchThread,
 * and adds each reported computer on the UI thread. When the search ends, the placeholder is
 * dropped, or, if nothing was found, the dialog closes and HomeActivity's connection dialog opens
 * with empty fields. Cancel, the custom-IP button, a row tap and dismiss all interrupt the thread.
 */
package com.fenmebex.docconverter.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.activities.HomeActivity;
import com.fenmebex.docconverter.activities.superclasses.ThemedActivity;
import com.fenmebex.docconverter.adapters.ItemListAdapter;
import com.fenmebex.docconverter.utils.ComputerParcelable;
import com.fenmebex.docconverter.utils.ComputerSearchThread;
import com.fenmebex.docconverter.utils.color.ColorUsage;
import com.fenmebex.docconverter.utils.provider.ThemeProvider;
import com.fenmebex.docconverter.utils.theme.AppTheme;

import java.util.ArrayList;
import java.util.List;

public class SmbSearchDialog extends DialogFragment {

    /**
     * Read from the host's colour preference in onCreate and applied to both dialog buttons in
     * onCreateDialog.
     */
    int accentColor;
    /**
     * Stays null until onCreateDialog creates it, which is why every interrupt call is guarded by
     * a null check.
     */
    ComputerSearchThread searchThread;
    ComputerListAdapter adapter;
    private ThemeProvider themeProvider;
    /**
     * Index 0 holds the "-1" placeholder from the time the dialog is built until the search
     * finishes; found computers are appended after it.
     */
    ArrayList<ComputerParcelable> computers = new ArrayList<>();


    @Override
    public void dismiss() {
        // Interrupting here stops the search whatever path closes the dialog, not only the
        // buttons.
        super.dismiss();
        if(searchThread != null) {
            searchThread.interrupt();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must implement ThemeProvider and extend ThemedActivity, or these casts
        // throw ClassCastException.
        themeProvider = (ThemeProvider) getActivity();
        accentColor = ((ThemedActivity) getActivity()).getColorPreference().getColor(ColorUsage.ACCENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

            builder.title(R.string.searchingdevices);
        builder.negativeColor(accentColor);
        builder.negativeText(R.string.cancel);
        // Cancel stops the search before closing; dismiss would also interrupt it, so the thread
        // is interrupted twice, which is harmless.
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if(searchThread!=null)
                    searchThread.interrupt();
                dismiss();
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The search is stopped even when the host is not HomeActivity, in which case the
                // dialog stays open.
                if(searchThread!=null)
                    searchThread.interrupt();
                if(getActivity() == null) return;
                if (getActivity() instanceof HomeActivity) {
                    dismiss();
                    ((HomeActivity) getActivity()).showSmbDialog("", "", false);
                    }
                }

        });
        builder.positiveText(R.string.use_custom_ip);
        builder.positiveColor(accentColor);


        // placeholder entry shown as a progress row while searching
        computers.add(new ComputerParcelable("-1","-1"));
        // Built after the placeholder is added, so the first row the dialog shows is the spinner.
        adapter = new ComputerListAdapter(getActivity(), R.layout.smb_computers_row, computers);
            searchThread = new ComputerSearchThread(getActivity());
            searchThread.setListener(new ComputerSearchThread.ComputerSearchListener() {
                @Override
                public void onComputerFound(final ComputerParcelable computer) {
                    // The search thread can outlive the fragment; once it is detached, getActivity
                    // returns null and the result is dropped.
                    if(getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Duplicate reports are skipped using ComputerParcelable's equals
                            // through List.contains, so a host found twice shows one row.
                            if (!computers.contains(computer)) {
                                computers.add(computer);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onSearchFinished() {
                    if(getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // only the progress placeholder is left: nothing was found
                            if(computers.size() == 1)
                            {
                                dismiss();
                                Toast.makeText(getActivity(), getResources().getString(R.string.nodevicefound), Toast.LENGTH_SHORT).show();
                                ((HomeActivity) getActivity()).showSmbDialog("","",false);

                            }
                            else
                            {
                                // Removing index 0 drops the spinner, e.g. placeholder plus two
                                // hosts (size 3) leaves the two hosts (size 2).
                                computers.remove(0);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
            searchThread.start();


        // No list callback is given; taps are handled by the click listener that each
        // ComputerViewHolder sets on its row.
        builder.adapter(adapter, null);
        return builder.build();
    }




    /**
     * Serves two row kinds from the same list: a bare spinner for the placeholder and an inflated
     * row for each computer.
     */
    private class ComputerListAdapter extends ItemListAdapter<ComputerParcelable, ComputerListAdapter.BaseViewHolder> {

        Context context;

        LayoutInflater inflater ;

        /**
         * Selection relies on the adapter's getItem returning entries from the list given here, so
         * placeholder removal in the dialog shifts positions by one.
         */
        public ComputerListAdapter(Context context, int resource, List<ComputerParcelable> list) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            setItems(list);
        }


        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            holder.bind(position, getItem(position));
        }
        @Override
        public int getItemViewType(int position) {
            // 1 = progress placeholder, 2 = found computer
            if(getItem(position).address.equals("-1"))
                return 1;
            return 2;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v  ;
            // Any type other than 1 gets the computer row layout.
            if(viewType != 1) {
                v = inflater.inflate(R.layout.smb_computers_row, parent, false);
                return new ComputerViewHolder(v);
            }
            else
            {

                // The spinner is built in code with no layout file; its background is cleared so
                // only the indeterminate animation shows.
                ProgressBar spinner = new ProgressBar(context,null,android.R.attr.progressBarStyle);
                spinner.setIndeterminate(true);
                spinner.setBackgroundDrawable(null);
                return new BaseViewHolder(spinner);
            }
        }

        class BaseViewHolder extends RecyclerView.ViewHolder {

            /**
             * Used directly for the spinner row, where the default bind does nothing.
             */
            BaseViewHolder(View itemView) {
                super(itemView);
            }

            public void bind(int pos, ComputerParcelable computer) {
            }
        }

        class ComputerViewHolder extends BaseViewHolder {

            private View rowView;
            private TextView subtitleView;
            private ImageView iconView;
            private TextView titleView;


            ComputerViewHolder(View itemView) {
                super(itemView);
                rowView = itemView;
                titleView = (TextView) itemView.findViewById(R.id.firstline);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                subtitleView = (TextView)  itemView.findViewById(R.id.secondLine);
            }

            @Override
            public void bind(final int position, final ComputerParcelable computer) {


                        // The listener reads the item again by the position captured at bind time,
                        // not through the computer argument.
                        rowView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Stops the search and opens the connection dialog with this row's
                                // name and address; nothing happens unless the host is
                                // HomeActivity.
                                if(searchThread!=null)
                                    searchThread.interrupt();
                                if(getActivity() == null) return;
                                if (getActivity() instanceof HomeActivity) {

                                    dismiss();
                                    ((HomeActivity) getActivity()).showSmbDialog(adapter.getItem(position).name,adapter.getItem(position).address,false);
                                }
                            }
                        });

                        titleView.setText(computer.name);
                iconView.setImageResource(R.drawable.ic_settings_remote_white_48dp);
                // On the light theme the white icon is tinted grey so it stays visible.
                if(themeProvider.getAppTheme().equals(AppTheme.LIGHT)) {
                    iconView.setColorFilter(Color.parseColor("#666666"));
                }
                subtitleView.setText(computer.address);

            }

        }
    }


}
