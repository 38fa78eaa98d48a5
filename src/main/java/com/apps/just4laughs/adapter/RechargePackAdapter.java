/*
 * Renders purchasable packs in a RecyclerView, where a null entry in the list marks a banner row
 * and every other entry becomes a themed pack card. Binding picks colours and backgrounds by row
 * position, shows English or Hindi labels based on the app language, and shows a badge only for
 * VIP packs. Tapping the buy button or anywhere on a card checks the network, logs an analytics
 * event and hands the pack to the hosting screen, which must implement PackPurchaseHost, to choose
 * a payment route.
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

public class RechargePackAdapter extends RecyclerView.Adapter<RechargePackAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Rows in display order, where a null element means the banner row. The one-argument
     * constructor leaves this null, which gives zero rows.
     */
    List<Packs> packsList;
    Boolean isDistTransaction = false;
    HashMap<String, String> productPrices;
    private DebugLogManager logManager;
    private String TAG = "RechargePackAdapter::";
    public String bannerUrl = "";

    /**
     * Sets only the context, so packsList stays null and the adapter reports no rows.
     */
    public RechargePackAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The context must implement PackPurchaseHost, because binding a pack row casts it to that
     * type and would throw ClassCastException otherwise. The list reference is stored, not copied.
     */
    public RechargePackAdapter(Context rechargeActivity,
                               List<Packs> packsList,
                               Boolean isDistTransaction, String bannerUrl,
                               HashMap<String, String> productPrices) {
        this.mContext = rechargeActivity;
        this.packsList = packsList;
        this.productPrices = productPrices;
        this.isDistTransaction = isDistTransaction;
        this.bannerUrl = bannerUrl;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the view itself, while passing the
        // parent still lets the layout's params apply.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_recharge_items, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // A null entry is the banner row. Both branches set both containers' visibility, since a
        // recycled holder may last have shown the other kind of row.
        if (packsList.get(position) == null) {

            DebugLogManager.getInstance().logsForDebugging(TAG, "bannerUrl:::" + bannerUrl);
            Glide.with(MyAppContext.getInstance()).load(bannerUrl)
                    .placeholder(R.drawable.banner_humbnail).into(holder.uiIv_container);

            holder.uiRl_container.setVisibility(View.GONE);
            holder.uiIv_container.setVisibility(View.VISIBLE);
            // Clears any pack listener a recycled holder still carries, so tapping the banner
            // starts no purchase.
            holder.itemView.setOnClickListener(null);

        } else {

            holder.uiIv_container.setVisibility(View.GONE);
            holder.uiRl_container.setVisibility(View.VISIBLE);

            // The theme is chosen by adapter position, with banner rows counted: if the banner
            // sits at 0, the first pack card gets the theme for position 1.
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
                // Only a badge equal to VIP, ignoring case, is shown, and it appears as written,
                // so "vip" displays "vip". Any other badge, or none, hides the view.
                if (pack.getBadge() != null && !pack.getBadge().isEmpty() && pack.getBadge().equalsIgnoreCase("VIP")) {
                    holder.uiTv_discount.setVisibility(View.VISIBLE);
                    holder.uiTv_discount.setText(pack.getBadge());
                } else {
                    holder.uiTv_discount.setVisibility(View.GONE);
                }
                holder.uiTv_title.setText(pack.getName());

                PriceLabel priceLabel = pack.getPrice_label();

                // English is the default, and only the language code "hi" switches to Hindi. The
                // price label and the language code must both be non-null, or these calls throw.
                String priceSelLang = priceLabel.getEn();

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

            // Copied into a variable that is assigned once so the anonymous listeners can capture
            // it, since finalPack is reassigned above.
            Packs finalPack1 = finalPack;
            // The recharge screen that made this adapter runs the purchase.
            PackPurchaseHost host = (PackPurchaseHost) mContext;
            // With a network, this logs the event (for a pack named Gold: "packs_buy_now_clicked
            // :Gold") and then routes. Type "pack" with two or more payment options opens the
            // options sheet. With exactly one option, cashfree requests a transaction id and
            // googlepay goes to billing, while any other single option does nothing. Other pack
            // types go straight to billing. A "pack" with an empty options list throws at get(0).
            holder.uiBtn_buyNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (AppHelper.getInstance().isInternetOn()) {

                        FirebaseAnalytics.getInstance(mContext).logEvent("packs_buy_now_clicked :"+finalPack1.getName(), null);
                        if (finalPack1.getPackType().equalsIgnoreCase("pack")) {

                            if (finalPack1.getPaymentOptions().size() > 1) {
                                host.initBottomPaymentOptions(finalPack1);
                            } else {
                                if (finalPack1.getPaymentOptions().get(0).equalsIgnoreCase("cashfree")) {
                                    host.callRequestTransactionId(finalPack1, "cashfree");
                                } else if (finalPack1.getPaymentOptions().get(0).equalsIgnoreCase("googlepay")) {
                                    // Reads the list at click time at the bound position. This is
                                    // the same pack as finalPack1 unless the list changed after
                                    // binding.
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

            // The whole card runs the same flow as the buy button, so a tap anywhere on it starts
            // a purchase.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (AppHelper.getInstance().isInternetOn()) {
                        FirebaseAnalytics.getInstance(mContext).logEvent("packs_buy_now_clicked :"
                                +finalPack1.getName(), null);
                        if (finalPack1.getPackType().equalsIgnoreCase("pack")) {

                            if (finalPack1.getPaymentOptions().size() > 1) {
                                host.initBottomPaymentOptions(finalPack1);
                            } else {
                                if (finalPack1.getPaymentOptions().get(0).equalsIgnoreCase("cashfree")) {
                                    host.callRequestTransactionId(finalPack1, "cashfree");
                                } else if (finalPack1.getPaymentOptions().get(0).equalsIgnoreCase("googlepay")) {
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
        // A null list gives zero rows, so onBindViewHolder is never reached with it.
        return packsList == null ? 0 : packsList.size();
    }

    /**
     * Looks up each child view once per holder, so binding does not search the view tree again.
     */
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
            uiIv_container = itemView.findViewById(R.id.recycler_rechargeItemsImg_container);

        }
    }
}
