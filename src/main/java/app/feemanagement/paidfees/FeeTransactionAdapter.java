/*
 * Shows a list of fee transactions as rows in a RecyclerView and reports which row the user taps.
 * The adapter keeps the list it was given and can append to it or clear it, redrawing every row
 * each time. For each row, onBindViewHolder fills a name, a formatted amount, an instalment label,
 * a reformatted receipt date and a payment-mode icon. The showTransactionName flag chooses between
 * two layouts of these texts. Taps go through the inner view holder, which reads the adapter's own
 * list and listener.
 */
package app.feemanagement.paidfees;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.classplus.app.data.model.payments.transactions.FeeTransaction;
import co.rios.vmkev.R;

import java.util.ArrayList;
import java.util.Locale;

import compat.ContextCompatUtils;

import app.constants.AccessModes;
import app.constants.Constants;
import app.constants.CountFormatter;
import app.constants.DateUtils2;
import app.constants.ImageLoader;

import databinding.ItemFeeTransactionBinding;

public class FeeTransactionAdapter extends RecyclerView.Adapter<FeeTransactionAdapter.TransactionViewHolder> {


    public LayoutInflater inflater;
    public ArrayList<FeeTransaction> transactions;
    public OnTransactionClickListener listener;
    public Context context;
    /**
     * When true, rows show the transaction name with an instalment number; when false, they show
     * the student's name with the transaction name and instalment number together.
     */
    public boolean showTransactionName;

    public interface OnTransactionClickListener {
        void onTransactionClicked(FeeTransaction transaction);
    }

    /**
     * Keeps the given list itself, not a copy, so the caller and the adapter change the same list.
     */
    public FeeTransactionAdapter(Context context, ArrayList<FeeTransaction> transactions, OnTransactionClickListener listener,
                                 boolean showTransactionName) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.transactions = transactions;
        this.listener = listener;
        this.showTransactionName = showTransactionName;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    public void addTransactions(ArrayList<FeeTransaction> transactions) {
        // notifyDataSetChanged redraws every row, including the row that was last before. That row
        // must get its divider back, which a change notice for only the new rows would not give.
        this.transactions.addAll(transactions);
        notifyDataSetChanged();
    }

    public void clearTransactions() {
        this.transactions.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
        FeeTransaction transaction = transactions.get(position);
        if (showTransactionName) {
            holder.binding.tvName.setText(transaction.getTransactionName());
        } else {
            holder.binding.tvName.setText(transaction.getStudent().getName());
        }
        // The shown amount comes from CountFormatter.getAmountWithTax, given the discounted
        // amount, tax type and tax value. AccessModes then formats it as a string.
        double totalTransactionPayable = CountFormatter.getAmountWithTax(transaction.getDiscountedAmount(), transaction.getTaxType(), transaction.getTaxValue());
        String formatted = AccessModes.Companion.getInstance().formatAmount(String.valueOf(totalTransactionPayable));
        holder.binding.tvAmount.setText(formatted);
        if (showTransactionName) {
            // The two string resources take different arguments: the installment_number text gets
            // only the number, and the installment_name_number text gets the name and then the
            // number.
            holder.binding.tvInstallment.setText(String.format(Locale.getDefault(), context.getString(R.string.installment_number), transaction.getInstalmentNumber()));
        } else {
            holder.binding.tvInstallment.setText(String.format(Locale.getDefault(), context.getString(R.string.installment_name_number),
                    transaction.getTransactionName(), transaction.getInstalmentNumber()));
        }

        // Parses the receipt timestamp with the first pattern and rewrites it with the second, as
        // day, full month name and year.
        String date = DateUtils2.Companion.changeDateFormat(transaction.getReceiptDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMMM yyyy");
        holder.binding.tvDate.setText(date);
        // Only the cash payment mode gets the cash icon; every other mode gets the card icon.
        if (transaction.getPaymentMode().equals(Constants.PaymentMode.CASH.getValue())) {
            ImageLoader.setCompoundDrawables(holder.binding.tvPaymentMode, null, ContextCompatUtils.getDrawable(context, R.drawable.ic_cash));
        } else {
            ImageLoader.setCompoundDrawables(holder.binding.tvPaymentMode, null, ContextCompatUtils.getDrawable(context, R.drawable.ic_card_cp));
        }

        // Both branches set both views because row views are reused. A row recycled from the last
        // position would otherwise keep its hidden divider and visible bottom space.
        if (position == transactions.size() - 1) {
            holder.binding.divider.setVisibility(View.GONE);
            holder.binding.layoutBottom.bottomSpace.setVisibility(View.VISIBLE);
        } else {
            holder.binding.divider.setVisibility(View.VISIBLE);
            holder.binding.layoutBottom.bottomSpace.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view to the parent itself.
        ItemFeeTransactionBinding binding = ItemFeeTransactionBinding.inflate(inflater, parent, false);
        return new TransactionViewHolder(binding);
    }

    /**
     * Is an inner class, not static, so each holder can reach the adapter's current list and
     * listener.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder {

        public ItemFeeTransactionBinding binding;

        public TransactionViewHolder(ItemFeeTransactionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // One click listener is set per holder when it is made, not on each bind. This is why
            // the position is looked up at click time.
            binding.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick();
                }
            });
        }

        public void onItemClick() {
            // The position is looked up when the click happens, so the row's current item is used
            // even after items are added above it. A row whose position is gone opens nothing.
            int position = getAbsoluteAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onTransactionClicked(transactions.get(position));
            }
        }
    }
}
