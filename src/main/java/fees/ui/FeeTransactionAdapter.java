/*
 * Shows fee transactions in a RecyclerView and lets the user pick several active ones. Each row
 * shows a name, an amount with tax, an instalment label, and a due date relative to a time
 * captured at construction, with colours set by the active flag. Selection is held twice, in
 * selectedItems and in each transaction's isSelected flag. A long press starts a selection, later
 * clicks toggle rows, and the listener hears when selection begins or becomes empty. The adapter
 * keeps the caller's list itself, so adds and clears change that list.
 */
package fees.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.classplus.app.data.model.payments.transactions.FeeTransaction;
import co.rios.vmkev.R;

import mvp.ErrorHandlingView;
import mvp.MvpPresenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import app.constants.AccessModes;
import app.constants.Constants;
import app.constants.CountFormatter;

import databinding.ItemFeeTransactionBinding;

public class FeeTransactionAdapter extends RecyclerView.Adapter<FeeTransactionAdapter.FeeViewHolder> {

    public ArrayList<FeeTransaction> transactions;
    public LayoutInflater inflater;
    /**
     * Read once in the constructor, so relative due dates stay fixed for the adapter's life rather
     * than moving with the clock.
     */
    public long nowMillis;
    public SelectionListener listener;
    public boolean selectionMode;
    /**
     * A HashSet, so membership follows FeeTransaction's equals and hashCode.
     */
    public HashSet<FeeTransaction> selectedItems;
    public MvpPresenter<? extends ErrorHandlingView> presenter;
    public Context context;
    /**
     * Reads timestamps with a literal 'T' and a trailing literal 'Z'. The GMT time zone makes that
     * 'Z' string count as UTC.
     */
    public SimpleDateFormat dateFormat;
    public boolean highlightDue;

    public FeeTransactionAdapter(Context context, ArrayList<FeeTransaction> feeTransactions,
                                 SelectionListener listener, boolean highlightDue, boolean selectionMode,
                                 MvpPresenter<? extends ErrorHandlingView> presenter) {
        this.context = context;
        this.highlightDue = highlightDue;
        this.transactions = feeTransactions;
        inflater = LayoutInflater.from(context);
        nowMillis = System.currentTimeMillis();
        this.listener = listener;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.presenter = presenter;
        this.selectionMode = selectionMode;
        this.selectedItems = new HashSet<>();
    }

    public interface SelectionListener {
        void onSelectionModeChanged(boolean status);

        void onItemClicked(FeeTransaction feeTransaction);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Changes the list passed to the constructor and rebinds every row. This also moves the footer
     * off the old last row.
     */
    public void addTransactions(ArrayList<FeeTransaction> feeTransactions) {
        this.transactions.addAll(feeTransactions);
        notifyDataSetChanged();
    }

    public void clearTransactions() {
        this.transactions.clear();
        notifyDataSetChanged();
    }

    /**
     * Empties only the set, without notifying or resetting flags. The next bind of each row clears
     * its flag, because an empty set fails the check in onBindViewHolder.
     */
    public void clearSelection() {
        selectedItems.clear();
    }

    public ArrayList<FeeTransaction> getSelectedTransactions() {
        // A copy in the set's iteration order, not the adapter's row order.
        return new ArrayList<>(selectedItems);
    }

    @Override
    public void onBindViewHolder(FeeViewHolder holder, int position) {
        FeeTransaction transaction = transactions.get(position);
        // A row is tinted only in selection mode, with a non-empty set and its flag set. Any other
        // case paints it white and clears the flag, which keeps the flags in line with the set.
        if (selectionMode && selectedItems.size() > 0 && transaction.isSelected()) {
            holder.binding.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryWith10Alpha));
        } else {
            holder.binding.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            transaction.setIsSelected(false);
        }
        if (selectionMode) {
            holder.binding.tvName.setText(transaction.getTransactionName());
        } else {
            holder.binding.tvName.setText(transaction.getStudent().getName());
        }

        // The tax rate is the one the instalment carries, as in the other fee rows.
        double amount = CountFormatter.getAmountWithTax(transaction.getDiscountedAmount(), transaction.getTaxType(), transaction.getTaxValue());
        holder.binding.tvAmount.setText(AccessModes.Companion.getInstance().formatAmount(String.valueOf(amount)));


        // Instalment Number
        if (selectionMode) {
            // In selection mode tvName already shows the transaction name, so this label carries
            // only the number. Otherwise it carries both name and number.
            holder.binding.tvInstalment.setText(String.format(Locale.getDefault(), context.getString(R.string.installment_number), transaction.getInstalmentNumber()));
        } else {
            holder.binding.tvInstalment.setText(String.format(Locale.getDefault(), context.getString(R.string.installment_name_number), transaction.getTransactionName(), transaction.getInstalmentNumber()));
        }

        if (transaction.getIsActive() == Constants.Answer.YES.getValue()) {
            holder.binding.tvAmount.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.binding.tvName.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            holder.binding.tvAmount.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
            holder.binding.tvName.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
        }

        if (highlightDue) {
            holder.binding.tvDueDate.setTextColor(ContextCompat.getColor(context, R.color.red3));
        } else {
            holder.binding.tvDueDate.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
        }

        if (transaction.getIsActive() == Constants.Answer.YES.getValue()) {
            try {
                // Active rows show a day-granular relative span from nowMillis, such as a date two
                // days ahead of it. A string that fails to parse leaves the text empty.
                holder.binding.tvDueDate.setText(DateUtils.getRelativeTimeSpanString(dateFormat.parse(transaction.getDueDate()).getTime(), nowMillis, DateUtils.DAY_IN_MILLIS));

            } catch (ParseException e) {
                e.printStackTrace();
                holder.binding.tvDueDate.setText(null);
            }
        } else {
            // Inactive rows show the INACTIVE status name joined to the Instalment string instead
            // of a date.
            holder.binding.tvDueDate.setText(Constants.ActiveStatus.INACTIVE.getName().concat(context.getString(R.string.Instalment)));
        }

        // Only the last position hides the divider and shows the footer.
        if (position == transactions.size() - 1) {
            holder.binding.divider.setVisibility(View.GONE);
            holder.binding.footer.footerView.setVisibility(View.VISIBLE);
        } else {
            holder.binding.divider.setVisibility(View.VISIBLE);
            holder.binding.footer.footerView.setVisibility(View.GONE);
        }

        if (transaction.getEzEMIActive() == Constants.Answer.YES.getValue()) {
            holder.binding.ezEmiBadge.setVisibility(View.VISIBLE);
        } else {
            holder.binding.ezEmiBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public FeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeeViewHolder(ItemFeeTransactionBinding.inflate(inflater, parent, false));
    }

    /**
     * An inner class, so the click handlers read and change the adapter's list, set and listener
     * directly.
     */
    public class FeeViewHolder extends RecyclerView.ViewHolder {

        public ItemFeeTransactionBinding binding;

        public FeeViewHolder(ItemFeeTransactionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.binding.itemContainer.setOnClickListener(this::onRowClick);
            this.binding.itemContainer.setOnLongClickListener(this::onRowLongClick);
        }

        /**
         * A long press on an active row starts the selection with it (selection mode only); later
         * clicks toggle rows.
         */
        private boolean onRowLongClick(View view) {
            int position = getAdapterPosition();
            // The long press is refused outside selection mode, while a selection already exists,
            // for a stale position, or for an inactive row. Returning false leaves the long press
            // unconsumed.
            if (!selectionMode || selectedItems.size() != 0 || position == RecyclerView.NO_POSITION
                    || transactions.get(position).getIsActive() != Constants.Answer.YES.getValue()) {
                return false;
            }
            transactions.get(position).setIsSelected(true);
            selectedItems.add(transactions.get(position));
            notifyItemChanged(position);
            if (null != listener) {
                listener.onSelectionModeChanged(true);
            }
            return true;
        }

        private void onRowClick(View view) {
            handleClick();
        }

        /**
         * Called when card in recyclerview is clicked
         */
        public void handleClick() {
            // While nothing is selected, a click opens the item. After the first selection, clicks
            // toggle rows instead. A row whose position is gone opens nothing.
            if (selectedItems.size() == 0) {
                if (null != listener && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClicked(transactions.get(getAdapterPosition()));
                }
            } else {
                int position = getAdapterPosition();
                // While selecting, clicks on inactive rows or stale positions change nothing.
                // notifyItemChanged repaints the toggled row through onBindViewHolder.
                if (position != RecyclerView.NO_POSITION &&
                        transactions.get(position).getIsActive() == Constants.Answer.YES.getValue()) {
                    if (transactions.get(position).isSelected()) {
                        transactions.get(position).setIsSelected(false);
                        selectedItems.remove(transactions.get(position));
                    } else {
                        transactions.get(position).setIsSelected(true);
                        selectedItems.add(transactions.get(position));
                    }
                    notifyItemChanged(position);
                }
                // Deselecting the last row ends selection, and the listener hears false. The next
                // click opens an item again.
                if (selectedItems.size() == 0) {
                    if (null != listener) {
                        listener.onSelectionModeChanged(false);
                    }
                }
            }
        }
    }
}
