/*
 * Shows VIP pass packs in a RecyclerView with the same rules as the recharge pack list: a null
 * entry is a banner row loaded from bannerUrl, and other entries are cards themed by position with
 * English or Hindi labels. Only the card itself gets a click listener. It checks the network, logs
 * an analytics event and passes the pack to the hosting PackPurchaseHost screen, which picks the
 * payment route.
 */
package com.apps.just4laughs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.interfaces.PackPurchaseHost;
import com.apps.just4laughs.models.InfoLabel;
import com.apps.just4laughs.models.PackDesignModel;
import com.apps.just4laughs.models.Packs;
import com.apps.just4laughs.models.PriceLabel;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.List;

public class VipPassAdapter extends RecyclerView.Adapter<VipPassAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Rows in display order, where null means the banner row. It stays null with the one-argument
     * constructor, which gives zero rows.
     */
    List<Packs> packsList;
    HashMap<String, String> productPrices;
    private DebugLogManager logManager;
    private String TAG = "VipPassAdapter::";
    public String bannerUrl = "";

    public VipPassAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The argument order differs from the recharge adapter, with prices before bannerUrl. The
     * context must implement PackPurchaseHost, because binding a pack row casts it.
     */
    public VipPassAdapter(Context rechargeActivity,
                          List<Packs> packsList, HashMap<String, String> productPrices,
                          String bannerUrl) {
        this.mContext = rechargeActivity;
        this.packsList = packsList;
        this.productPrices = productPrices;
        this.bannerUrl = bannerUrl;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Uses a layout of its own, but the view ids looked up in ViewHolder match the recharge
        // layout's except for the banner image.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_vippass_adapter, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // A null entry is the banner row. Both branches reset both containers' visibility, since
        // holders are reused across both kinds of row.
        if (packsList.get(position) == null) {

            DebugLogManager.getInstance().logsForDebugging(TAG, "bannerUrl:::" + bannerUrl);
            Glide.with(MyAppContext.getInstance()).load(bannerUrl)
                    .placeholder(R.drawable.banner_humbnail).into(holder.uiIv_container);

            holder.uiRl_container.setVisibility(View.GONE);
            holder.uiIv_container.setVisibility(View.VISIBLE);
            // Drops a listener left by a recycled pack row, so the banner starts no purchase.
            holder.itemView.setOnClickListener(null);

        } else {

            holder.uiIv_container.setVisibility(View.GONE);
            holder.uiRl_container.setVisibility(View.VISIBLE);

            // The theme follows adapter position with the banner counted, so pack themes shift by
            // one when a banner leads the list.
            PackDesignModel packDesignModel = AppHelper.getInstance().getPackTheme(position);

            holder.uiTv_title.setTextColor(packDesignModel.getColorCode());
            holder.uiTv_packPriceType.setTextColor(packDesignModel.getColorCode());
            holder.uiTv_packPrice.setTextColor(packDesignModel.getColorCode());
            holder.uiRl_container.setBackgroundResource(packDesignModel.getBackImg());
            holder.uiTv_discount.setBackgroundResource(packDesignModel.getOfferImg());

            holder.uiBtn_buyNow.setBackground(AppHelper.getInstance().setRoundedBackGround(packDesignModel.getColorCode()));


            Packs finalPack = null;
            if (packsList != null && packsList.size() > 0 && packsList.get(position) != null) {

                Packs pack = packsList.get(position);
                finalPack = pack;

                // The badge shows only for VIP in any letter case, and its text is displayed as
                // given. Every other value hides it.
                if(pack.getBadge() !=null && !pack.getBadge().isEmpty() && pack.getBadge().equalsIgnoreCase("VIP")){
                    holder.uiTv_discount.setVisibility(View.VISIBLE);
                    holder.uiTv_discount.setText(pack.getBadge());
                }else{
                    holder.uiTv_discount.setVisibility(View.GONE);
                }
                holder.uiTv_title.setText(pack.getName());

                PriceLabel priceLabel = pack.getPrice_label();

                String priceSelLang = priceLabel.getEn();

                // Only the code "hi" selects Hindi, and anything else keeps English. The label and
                // the code must be non-null.
                if (AppHelper.getInstance().getAppLanguageCode().equalsIgnoreCase("hi")) {
                    priceSelLang = priceLabel.getHi();
                }
                holder.uiTv_packPrice.setText(priceSelLang);

                InfoLabel infoLabel = pack.getInfo_label();

                String infoSelLang = infoLabel.getEn();

                if (AppHelper.getInstance().getAppLanguageCode().equalsIgnoreCase("hi")) {
                    infoSelLang = infoLabel.getHi();
                }
                holder.uiTv_packPriceType.setText(infoSelLang);
                holder.uiTv_packValidity.setText(pack.getDescription());

            }


            // A once-assigned copy so the anonymous listener can capture the pack.
            Packs finalPack1 = finalPack;
            // The recharge screen that made this adapter runs the purchase.
            PackPurchaseHost host = (PackPurchaseHost) mContext;
            // For a pack named Gold, the logged event is "vip_pass_buy_clicked :Gold". Type "pack"
            // with more than one payment option opens the options sheet. A single cashfree option
            // requests a transaction id, a single googlepay option goes to billing, and any other
            // single option does nothing. Non-"pack" types go straight to billing. Without a
            // network, only an alert is shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (AppHelper.getInstance().isInternetOn()) {

                        FirebaseAnalytics.getInstance(mContext).logEvent("vip_pass_buy_clicked :" +
                                finalPack1.getName(), null);

                        if (finalPack1.getPackType().equalsIgnoreCase("pack")) {

                            if (finalPack1.getPaymentOptions().size() > 1) {
                                host.initBottomPaymentOptions(finalPack1);
                            } else {
                                if (finalPack1.getPaymentOptions().get(0).equalsIgnoreCase("cashfree")) {
                                    host.callRequestTransactionId(finalPack1, "cashfree");
                                } else if (finalPack1.getPaymentOptions().get(0).equalsIgnoreCase("googlepay")) {
                                    // Fetches the pack at the bound position when clicked, which
                                    // matches finalPack1 while the list is unchanged.
                                    host.verifyBillingList(packsList.get(position));
                                }
                            }
                        } else {
                            host.verifyBillingList(packsList.get(position));
                        }

                    } else {
                        AppHelper.getInstance().showAlertDialog(mContext, mContext.getString(R.string.no_internet_connection));
                    }
                }
            });


        }


    }


    @Override
    public int getItemCount() {
        // Returns zero for a null list, so binding never reads it.
        return packsList == null ? 0 : packsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView uiIv_container;
        RelativeLayout uiRl_container;
        TextView uiTv_title;
        TextView uiTv_packValidity;
        TextView uiTv_packPriceType;
        TextView uiTv_packPrice;
        TextView uiBtn_buyNow;
        TextView uiTv_discount;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            uiTv_title = itemView.findViewById(R.id.recycler_rechargeItemsTv_packTitle);
            uiTv_packValidity = itemView.findViewById(R.id.recycler_rechargeItemsTv_packValidity);
            uiTv_packPriceType = itemView.findViewById(R.id.recycler_rechargeItemsTv_priceType);
            uiTv_packPrice = itemView.findViewById(R.id.recycler_rechargeItemsTv_price);
            uiBtn_buyNow = itemView.findViewById(R.id.recycler_rechargeItemsBtn_buyNow);
            uiTv_discount = itemView.findViewById(R.id.recycler_rechargeItemsTv_discount);

            uiRl_container = itemView.findViewById(R.id.recycler_rechargeItemsRelLay_container);
            // The banner image id is specific to the VIP pass layout, unlike the shared card ids
            // above.
            uiIv_container = itemView.findViewById(R.id.recycler_vippassImg_container);

        }
    }
}
