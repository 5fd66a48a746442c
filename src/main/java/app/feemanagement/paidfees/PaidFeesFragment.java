/*
 * Shows a paged list of paid fee transactions with a totals summary, narrowed by a date range,
 * selected batches and a debounced text search, plus a details sheet for a tapped transaction.
 * onCreateView injects and attaches the presenter, then onViewCreated builds the adapters, both
 * bottom sheets and the listeners before the first fetch. fetchPayments asks the presenter for a
 * page of payments and for the summary, and the presenter answers through showTransactions,
 * showSummary, showBatches and the loading callbacks. The applied filter lives in shared fields
 * (selectedBatchIds, startDate, endDate, checkedRadioId) that Apply, the custom-date picker chain,
 * reloads and scroll paging all read or write.
 */
package app.feemanagement.paidfees;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseFragment;

import batches.BatchSelectionAdapter;

import co.classplus.app.data.model.batch.list.BatchList;
import co.classplus.app.data.model.payments.feerecord.FeeRecord;
import co.classplus.app.data.model.payments.transactions.FeeTransaction;
import co.classplus.app.data.model.payments.transactions.PaidSummaryModel;
import co.classplus.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService;
import co.classplus.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.rios.vmkev.R;

import databinding.FragmentPaidFeesBinding;

import dialogs.DatePickerDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import utils.AmountFormatter;
import app.constants.CountFormatter;
import utils.DateUtils;
import app.constants.ErrorLogger;

import views.ViewUtils;

/**
 * Acts as the presenter's view and as the transaction adapter's click listener, since the adapter
 * is built with this fragment as its listener and routes taps to onTransactionClicked.
 */
public class PaidFeesFragment extends BaseFragment implements PaidFeesView, FeeTransactionAdapter.OnTransactionClickListener {

    /**
     * Timer tasks run on the timer's own thread, so debounced searches are posted through this
     * handler; onDestroy empties its queue.
     */
    public final Handler mainHandler = new Handler();
    public FragmentPaidFeesBinding binding;
    /**
     * Filled by getActivityComponent().inject in setupBinding, so it is null until onCreateView
     * has run and every other method depends on that order.
     */
    @Inject
    public MvpPresenter<PaidFeesView> presenter;

    public com.google.android.material.bottomsheet.BottomSheetDialog filterSheet;
    public FeeTransactionAdapter transactionsAdapter;
    public BatchSelectionAdapter batchAdapter;
    /**
     * Batch ids used by every loadPayments and loadSummary call; replaced from the adapter's ticks
     * only on Apply or when the custom date option is clicked, and used to restore the ticks each
     * time the filter sheet opens.
     */
    public HashSet<Integer> selectedBatchIds = new HashSet<>();
    /**
     * Follows the adapter's all-selected callback and the Select all button, and picks the Select
     * all or Deselect all label.
     */
    public boolean allBatchesSelected = false;
    /**
     * Both dates are yyyy-MM-dd strings, or null for no date limit; scroll paging reuses them so
     * later pages keep the same range.
     */
    public String startDate = null;
    public String endDate = null;
    public RecyclerView rvBatches;
    public RadioButton radioAllBatches;
    /**
     * Both calendars are reused by the preset ranges and by the custom pickers; only the date part
     * reaches the formatted strings.
     */
    public Calendar startCalendar;
    public Calendar endCalendar;
    public SimpleDateFormat dateFormat;

    public boolean isStudentParent;

    public TextView tvViewMoreLess;
    /**
     * Id of the date option last applied, checked back into the radio group whenever the filter
     * sheet is shown.
     */
    public int checkedRadioId;

    public com.google.android.material.bottomsheet.BottomSheetDialog detailsSheet;
    public TextView tvName;
    public TextView tvInstallment;
    public TextView tvPaymentMode;
    public TextView tvAmount;
    public TextView tvReceiptDate;
    public TextView tvNotes;
    public TextView tvDownloadReceipt;
    public TextView tvViewRecord;

    /**
     * Replaced on every non-empty keystroke, because a cancelled Timer cannot schedule again.
     */
    public Timer searchTimer;

    /**
     * The flag is read back in onViewCreated; when true, the details sheet shows the transaction
     * name instead of the student name and hides the view-record action.
     */
    public static PaidFeesFragment newInstance(boolean isStudentParent) {
        PaidFeesFragment fragment = new PaidFeesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("param_is_student_parent", isStudentParent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPaidFeesBinding.inflate(inflater, container, false);
        // Injection and attach happen here, before onViewCreated, which already calls the
        // presenter in setupSearch.
        setupBinding(binding.getRoot());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View rootView) {
        // Arguments exist only when the fragment was made through newInstance; otherwise this call
        // fails.
        isStudentParent = getArguments().getBoolean("param_is_student_parent");

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        // Runs before searchTimer is assigned; only later text changes use the timer.
        setupSearch();

        transactionsAdapter = new FeeTransactionAdapter(getContext(), new ArrayList<>(), this, isStudentParent);
        binding.rvPayments.setAdapter(transactionsAdapter);
        binding.rvPayments.setLayoutManager(new LinearLayoutManager(getContext()));
        // Paging listens on the outer scroll view, because nested scrolling is turned off for the
        // list below and the scroll view moves it.
        binding.scrollView.getViewTreeObserver().addOnScrollChangedListener(this::loadMoreOnScroll);

        ViewUtils.setNestedScrolling(binding.rvPayments, false);

        batchAdapter = new BatchSelectionAdapter();

        // The filter sheet must exist before radioAllBatches is read for the initial checked id.
        setupFilterSheet();
        checkedRadioId = radioAllBatches.getId();
        // First page with no dates and without clearing, since the adapter starts empty.
        fetchPayments(null, null, false);

        setupDetailsSheet();

        binding.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull indicator is stopped at once; showLoading turns it back on if the
                // presenter calls it during the reload.
                binding.swipeRefresh.setRefreshing(false);
                reloadPayments();
            }
        });

        searchTimer = new Timer();

        binding.tvFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter_color_primary_14dp, 0);
        // The answer arrives in showBatches, which fills the filter sheet's batch list.
        presenter.loadBatches(presenter.getUserId());
        setupListeners();
    }

    public final void setupListeners() {
        binding.searchLayout.ivSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseSearch();
            }
        });

        binding.tvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterSheet();
            }
        });
    }

    @Override
    public void hideLoading() {
        // Only toggles the indicator when its state differs, so repeated calls are harmless.
        if (binding.swipeRefresh.isRefreshing()) {
            binding.swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void showLoading() {
        if (!binding.swipeRefresh.isRefreshing()) {
            binding.swipeRefresh.setRefreshing(true);
        }
    }

    @Override
    public void onDestroy() {
        // Detach runs first so no presenter callback reaches this view during teardown.
        if (presenter != null) {
            presenter.onDetach();
        }

        // Stops the debounce timer and drops queued debounced searches so none reaches the
        // presenter or views after the fragment is destroyed.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        // Passing null removes every pending callback and message on this handler, including
        // posted searches.
        mainHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onPermissionResult(int requestCode, boolean isGranted) {
        // Code 3 matches the request made in downloadReceipt; on a grant nothing starts here, so
        // the user taps download again.
        if (requestCode == 3 && !isGranted) {
            showMessage(R.string.storage_permission_required_for_download);
        }
    }

    @Override
    public void onTransactionClicked(FeeTransaction transaction) {
        // The single sheet is rebound with the tapped transaction before each show.
        if (detailsSheet != null) {
            bindTransactionDetails(transaction);
            detailsSheet.show();
        }
    }

    @Override
    public void showBatches(List<? extends BatchList> batches) {
        batchAdapter.setBatches(batches);
        // The view more toggle appears only when there are more batches than the adapter's
        // collapsed count.
        tvViewMoreLess.setVisibility(batches.size() > BatchSelectionAdapter.COLLAPSED_COUNT ? View.VISIBLE : View.GONE);
        tvViewMoreLess.setText(R.string.view_more);
    }

    @Override
    public void onBatchesReset() {
        // Reloads payments with no dates and the current batch ids, without resetting the page,
        // clearing the list or reloading the summary, then puts the sheet's date option back on
        // All.
        presenter.loadPayments(null, null, presenter.getUserId(), selectedBatchIds);
        radioAllBatches.setChecked(true);
        setFilterApplied(true);
    }

    @Override
    public void showTransactions(ArrayList<FeeTransaction> transactions) {
        // New pages are appended, so the empty state depends on the total item count: an empty
        // later page keeps the list visible.
        transactionsAdapter.addTransactions(transactions);

        if (transactionsAdapter.getItemCount() < 1) {
            binding.llEmpty.setVisibility(View.VISIBLE);
            binding.llContent.setVisibility(View.GONE);
        } else {
            binding.llEmpty.setVisibility(View.GONE);
            binding.llContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSummary(PaidSummaryModel paidSummaryModel) {
        // Each total is turned into a string and formatted the same way for the total, cash and
        // card rows.
        binding.tvTotalAmount.setText(AmountFormatter.Companion.getFormatter().formatAmount(String.valueOf(paidSummaryModel.getPaidSummary().getTotalAmount()), 0));
        binding.tvCashAmount.setText(AmountFormatter.Companion.getFormatter().formatAmount(String.valueOf(paidSummaryModel.getPaidSummary().getCashAmount()), 0));
        binding.tvCardAmount.setText(AmountFormatter.Companion.getFormatter().formatAmount(String.valueOf(paidSummaryModel.getPaidSummary().getCardAmount()), 0));
    }

    public final void setupFilterSheet() {
        // Built once; the listeners below keep references to the sheet's views for its whole life.
        filterSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(getContext());

        View bottomSheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_payment_filters, null);
        TextView tvHeading = bottomSheetView.findViewById(R.id.tv_heading);
        TextView tvBatchesCount = bottomSheetView.findViewById(R.id.tv_batches_count);
        TextView btnApply = bottomSheetView.findViewById(R.id.btn_apply_payment_filter);
        TextView tvSelectAll = bottomSheetView.findViewById(R.id.tv_select_all);
        TextView tvClearAll = bottomSheetView.findViewById(R.id.tv_clear_all);
        RadioGroup radioGroup = bottomSheetView.findViewById(R.id.radio_group);
        View llBatchesFilter = bottomSheetView.findViewById(R.id.ll_batches_filter);

        // Students, and users for whom the presenter restricts batch filtering, never see the
        // batch section.
        if (presenter.isStudent() || presenter.isBatchFilterRestricted()) {
            llBatchesFilter.setVisibility(View.GONE);
        } else {
            llBatchesFilter.setVisibility(View.VISIBLE);
        }

        ImageView ivClose = bottomSheetView.findViewById(R.id.iv_close);

        tvSelectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The label and flag change now, while the adapter change runs on a later
                // main-loop message; the adapter's selection callback can then set them again from
                // its own state.
                if (allBatchesSelected) {
                    new Handler().post(() -> {
                        deselectAll();
                    });
                    tvSelectAll.setText(R.string.select_all_caps);
                    allBatchesSelected = false;
                } else {
                    new Handler().post(() -> {
                        selectAll();
                    });
                    tvSelectAll.setText(R.string.deselect_all_caps);
                    allBatchesSelected = true;
                }
            }

            private void selectAll() {
                batchAdapter.selectAll();
            }

            private void deselectAll() {
                batchAdapter.deselectAll();
            }
        });

        tvClearAll.setOnClickListener(view -> {
            onClearAllClicked(radioGroup, view);
        });

        // These callbacks track unapplied ticks only; selectedBatchIds changes on Apply or on the
        // custom date click.
        batchAdapter.setSelectionListener(new BatchSelectionAdapter.OnSelectionChangeListener() {
            @Override
            public void onAllSelectionChanged(boolean allSelected) {
                allBatchesSelected = allSelected;
                if (allSelected) {
                    tvSelectAll.setText(R.string.deselect_all_caps);
                } else {
                    tvSelectAll.setText(R.string.select_all_caps);
                }
            }

            @Override
            public void onSelectedCountChanged(int selectedCount) {
                tvBatchesCount.setText(CountFormatter.formatCount(requireContext(), selectedCount));
            }
        });

        rvBatches = bottomSheetView.findViewById(R.id.rv_batches);
        // Nested scrolling is off so the batch list scrolls together with the sheet.
        rvBatches.setNestedScrollingEnabled(false);
        rvBatches.setAdapter(batchAdapter);

        tvViewMoreLess = bottomSheetView.findViewById(R.id.tv_view_more_less);
        tvViewMoreLess.setOnClickListener(view -> {
            onViewMoreClicked(view);
        });

        // The ids radio_btn_zero to radio_btn_three map to All, last 7 days, last 14 days and
        // custom date, the same ids onDateRangeChanged switches on.
        radioAllBatches = bottomSheetView.findViewById(R.id.radio_btn_zero);
        RadioButton radioTimeline7days = bottomSheetView.findViewById(R.id.radio_btn_one);
        RadioButton radioTimeline14days = bottomSheetView.findViewById(R.id.radio_btn_two);
        RadioButton radioTimelineCustom = bottomSheetView.findViewById(R.id.radio_btn_three);

        tvHeading.setText(R.string.filter);
        radioAllBatches.setText(R.string.all);
        radioTimeline7days.setText(R.string.last_7_days);
        radioTimeline14days.setText(R.string.last_14_days);
        radioTimelineCustom.setText(R.string.custom_date);

        // Unlike the other options, custom date acts on click and starts the pickers without
        // waiting for Apply.
        radioTimelineCustom.setOnClickListener(view -> {
            onCustomDateClicked(view);
        });

        // Restore the last applied filter state each time the sheet opens
        filterSheet.setOnShowListener(dialog -> {
            if (allBatchesSelected) {
                tvSelectAll.setText(R.string.deselect_all_caps);
            } else {
                tvSelectAll.setText(R.string.select_all_caps);
            }

            // Ticks left from an earlier open that was never applied are dropped, then the applied
            // ids are ticked again.
            batchAdapter.clearSelection();
            batchAdapter.setSelectedBatches(selectedBatchIds);
            if (batchAdapter.isExpanded()) {
                batchAdapter.refreshBatches();
            }

            // A failing check is logged and the sheet still opens.
            try {
                radioGroup.check(checkedRadioId);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            tvViewMoreLess.setText(R.string.view_more);
            // The count shows the applied set, not the adapter's current ticks.
            tvBatchesCount.setText(CountFormatter.formatCount(requireContext(), selectedBatchIds.size()));
        });

        ivClose.setOnClickListener(view -> {
            dismissFilterSheet(view);
        });

        btnApply.setOnClickListener(view -> {
            applyFilters(radioGroup, view);
        });

        filterSheet.setContentView(bottomSheetView);
    }

    public final void setupSearch() {
        // search_plate is the SearchView's inner text container; painting it white sets the
        // field's background.
        View searchPlate = binding.searchLayout.searchView.findViewById(androidx.appcompat.R.id.search_plate);
        searchPlate.setBackgroundColor(getResources().getColor(R.color.white));

        // The hint text depends on whether the presenter reports a tutor.
        if (presenter.isTutor()) {
            binding.searchLayout.tvSearchHint.setText(R.string.search_by_course_or_name);
        } else {
            binding.searchLayout.tvSearchHint.setText(R.string.search_by_course);
        }

        binding.searchLayout.searchView.setOnSearchClickListener(view -> {
            onSearchOpened(view);
        });

        // Returning false keeps the SearchView's own close handling, which clears the text and
        // collapses it.
        binding.searchLayout.searchView.setOnCloseListener(() -> {
            return onSearchClosed();
        });

        binding.searchLayout.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit starts no search; the debounced text-change path already handles every
                // query.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (TextUtils.isEmpty(query)) {
                    // A search still waiting for its debounce is dropped. An empty query reloads
                    // only once the search view has a width. A zero-width view, such as one not
                    // yet laid out, triggers no reload.
                    searchTimer.cancel();
                    if (binding.searchLayout.searchView.getWidth() > 0) {
                        presenter.setSearchQuery(null);
                        reloadPayments();
                    }
                } else {
                    // Debounce typing before running the search
                    searchTimer.cancel();
                    // Typing "abc" quickly cancels the timers for "a" and "ab", so only "abc" is
                    // searched 500 ms after the last key.
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Posting to the main thread keeps presenter calls and view updates
                            // off the timer thread.
                            mainHandler.post(() -> loadSearchResults(query));
                        }

                        private void loadSearchResults(String newText) {
                            // The query is stored on the presenter before the reload, so the first
                            // page already uses it; the reload also puts the dates back to All.
                            presenter.setSearchQuery(newText);
                            reloadPayments();
                        }
                    }, 500);
                }

                // True tells the SearchView the change was handled here.
                return true;
            }
        });
    }

    public final void setupDetailsSheet() {
        detailsSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(getContext());
        // Inflated once; bindTransactionDetails rewrites its fields for each tapped transaction.
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_paid_details, null);
        tvName = bottomSheetLayout.findViewById(R.id.tv_name);
        tvInstallment = bottomSheetLayout.findViewById(R.id.tv_installment);
        tvPaymentMode = bottomSheetLayout.findViewById(R.id.tv_payment_mode);
        tvAmount = bottomSheetLayout.findViewById(R.id.tv_amount);
        tvReceiptDate = bottomSheetLayout.findViewById(R.id.tv_receipt_date);
        tvNotes = bottomSheetLayout.findViewById(R.id.tv_notes);
        tvDownloadReceipt = bottomSheetLayout.findViewById(R.id.tv_download_receipt);
        tvViewRecord = bottomSheetLayout.findViewById(R.id.tv_view_record);

        detailsSheet.setContentView(bottomSheetLayout);
    }

    public void showFilterSheet() {
        if (filterSheet != null) {
            filterSheet.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 13222 is the request code from onViewRecordClicked; only an OK result reloads the list.
        if (requestCode == 13222 && resultCode == Activity.RESULT_OK) {
            reloadPayments();
        }
    }

    /**
     * Batch ids and the presenter's search query are kept; only the dates are reset.
     */
    public final void reloadPayments() {
        // The dates go back to All, and the list reloads from its first page.
        checkedRadioId = radioAllBatches.getId();
        radioAllBatches.setChecked(true);
        startDate = null;
        endDate = null;
        fetchPayments(startDate, endDate, true);
    }

    private boolean onSearchClosed() {
        // Returning false lets the SearchView close as usual once the hint is shown again.
        binding.searchLayout.tvSearchHint.setVisibility(View.VISIBLE);
        return false;
    }

    private void onSearchOpened(View view) {
        binding.searchLayout.tvSearchHint.setVisibility(View.GONE);
    }

    private void onClearAllClicked(RadioGroup radioGroup, View view) {
        // Only the sheet changes here: the adapter's ticks clear and All is checked, while
        // checkedRadioId updates at once and selectedBatchIds waits for Apply.
        batchAdapter.clearSelection();

        checkedRadioId = radioAllBatches.getId();
        try {
            radioGroup.check(radioAllBatches.getId());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void onViewMoreClicked(View view) {
        // The label itself holds the expanded state, compared against the view_more string; the
        // adapter redraws on each toggle.
        if (tvViewMoreLess.getText().toString().equals(getString(R.string.view_more))) {
            tvViewMoreLess.setText(R.string.view_less);
        } else {
            tvViewMoreLess.setText(R.string.view_more);
        }

        batchAdapter.refreshBatches();
    }

    /**
     * Called only from applyFilters; an id matching no case, such as -1 when nothing is checked,
     * leaves the dates unchanged.
     */
    private void onDateRangeChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_btn_zero:
                startDate = null;
                endDate = null;
                break;
            case R.id.radio_btn_one:
                // Start is now minus 7 days and end is now. For example, on the 20th of a month
                // the range is the 13th to the 20th. Apply sets them here and fetches with them.
                startCalendar.setTimeInMillis(System.currentTimeMillis());
                startCalendar.add(Calendar.DAY_OF_YEAR, -7);
                endCalendar.setTimeInMillis(System.currentTimeMillis());

                startDate = dateFormat.format(startCalendar.getTime());
                endDate = dateFormat.format(endCalendar.getTime());
                break;
            case R.id.radio_btn_two:
                startCalendar.setTimeInMillis(System.currentTimeMillis());
                // On the 20th of a month this gives the 6th to the 20th.
                startCalendar.add(Calendar.DAY_OF_YEAR, -14);
                endCalendar.setTimeInMillis(System.currentTimeMillis());

                startDate = dateFormat.format(startCalendar.getTime());
                endDate = dateFormat.format(endCalendar.getTime());
                break;
            // Custom range keeps the dates the picker chain started by the button's click
            // listener set.
            case R.id.radio_btn_three:
                filterSheet.dismiss();
                break;
            default:
                break;
        }
    }

    private void onCustomDateClicked(View view) {
        // The current batch ticks replace selectedBatchIds. The custom-date fetch then uses them,
        // because Apply is never pressed on this path.
        selectedBatchIds.clear();
        // Replaced from the adapter before the pickers open, so the batch choice holds even if the
        // pickers are cancelled.
        selectedBatchIds.addAll(batchAdapter.getSelectedBatchIds());
        showStartDatePicker();
        filterSheet.dismiss();
    }

    public final void showStartDatePicker() {
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        dialogFragment.setTitle(getString(R.string.start_date));

        Calendar today = Calendar.getInstance();
        // Both pickers open on today's date and take the current time as their maximum.
        dialogFragment.setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dialogFragment.setMinDate(0);
        dialogFragment.setMaxDate(System.currentTimeMillis());
        dialogFragment.setOnDateSetListener((year, monthOfYear, dayOfMonth) -> {
            onStartDateSelected(year, monthOfYear, dayOfMonth);
        });
        // The end picker only opens from the start picker's callback, so cancelling the first one
        // leaves the dates and checked option as they were.
        dialogFragment.show(getFragmentManager(), DatePickerDialogFragment.TAG);
    }

    private void onStartDateSelected(int year, int monthOfYear, int dayOfMonth) {
        // Only the date fields change; the time of day left in the calendar never reaches the
        // yyyy-MM-dd strings.
        startCalendar.set(Calendar.YEAR, year);
        startCalendar.set(Calendar.MONTH, monthOfYear);
        startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        showEndDatePicker();
    }

    public final void showEndDatePicker() {
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        dialogFragment.setTitle(getString(R.string.end_date));

        Calendar today = Calendar.getInstance();
        dialogFragment.setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dialogFragment.setMinDate(0);
        dialogFragment.setMaxDate(System.currentTimeMillis());
        dialogFragment.setOnDateSetListener((year, monthOfYear, dayOfMonth) -> {
            onEndDateSelected(year, monthOfYear, dayOfMonth);
        });
        dialogFragment.show(getFragmentManager(), DatePickerDialogFragment.TAG);
    }

    private void onEndDateSelected(int year, int monthOfYear, int dayOfMonth) {
        endCalendar.set(Calendar.YEAR, year);
        endCalendar.set(Calendar.MONTH, monthOfYear);
        endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Nothing orders the two dates: an end before the start is sent as chosen.
        startDate = dateFormat.format(startCalendar.getTime());
        endDate = dateFormat.format(endCalendar.getTime());
        // Marks custom as applied so the sheet shows it when reopened.
        checkedRadioId = R.id.radio_btn_three;
        // A custom range always restarts the list from its first page.
        fetchPayments(startDate, endDate, true);
    }

    private void dismissFilterSheet(View view) {
        filterSheet.dismiss();
    }

    private void applyFilters(RadioGroup radioGroup, View view) {
        // The checked option is applied through onDateRangeChanged before the fetch reads the
        // dates.
        checkedRadioId = radioGroup.getCheckedRadioButtonId();
        onDateRangeChanged(radioGroup, checkedRadioId);
        selectedBatchIds.clear();
        selectedBatchIds.addAll(batchAdapter.getSelectedBatchIds());
        // Clearing is needed so filtered results replace the old list instead of being appended to
        // it.
        fetchPayments(startDate, endDate, true);
        filterSheet.dismiss();
    }

    // Loads the next page once the list has been scrolled to its bottom
    private void loadMoreOnScroll() {
        // Zero means the list's bottom edge meets the viewport's bottom: with a list bottom of
        // 2400, a viewport height of 800 and scrollY 1600, diff is 0 and the next page loads.
        int diff = (binding.rvPayments.getBottom() - (binding.scrollView.getHeight() + binding.scrollView.getScrollY()));
        if (diff == 0) {
            // Stops a second request while one is in flight and after the last page.
            if (!presenter.isLoading() && presenter.hasMorePages()) {
                fetchPayments(startDate, endDate, false);
            }
        }
    }

    /**
     * shouldClear true restarts paging and empties the list; false appends the next page to what
     * is shown.
     */
    public final void fetchPayments(String startDate, String endDate, boolean shouldClear) {
        if (shouldClear) {
            presenter.resetPage();
            transactionsAdapter.clearTransactions();
        }

        presenter.loadPayments(startDate, endDate, presenter.getUserId(), selectedBatchIds);
        // The summary is reloaded on every call, page loads included, with the same dates and
        // batches.
        presenter.loadSummary(startDate, endDate, presenter.getUserId(), selectedBatchIds);
    }

    public final void downloadReceipt(FeeTransaction transaction) {
        // A null or empty receipt URL shows an error and requests nothing.
        if (!TextUtils.isEmpty(transaction.getReceiptUrl())) {
            // Without the storage permission, a request with code 3 is made and handled in
            // onPermissionResult.
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The URL travels inside a nested bundle under param_bundle, and the service runs
                // the download outside this fragment.
                Intent intent = new Intent(getActivity(), DownloadPaymentReceiptService.class);
                Bundle bundle = new Bundle();
                bundle.putString("param_download_url", transaction.getReceiptUrl());
                intent.putExtra("param_bundle", bundle);
                getActivity().startService(intent);
                showMessage(R.string.receipt_being_downloaded_check_notification);
            } else {
                requestPermission(3, presenter.getPermissionArray(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            }
        } else {
            showError(R.string.receipt_not_available_currently);
        }
    }

    public final void bindTransactionDetails(FeeTransaction transaction) {
        // Students and parents see the transaction name and number; others see the student's name,
        // with the transaction name inside the installment text.
        if (isStudentParent) {
            tvName.setText(transaction.getTransactionName());
            tvInstallment.setText(String.format(Locale.getDefault(), getString(R.string.installment_number), transaction.getInstalmentNumber()));
        } else {
            tvName.setText(transaction.getStudent().getName());
            tvInstallment.setText(String.format(Locale.getDefault(), getString(R.string.installment_name_number), transaction.getTransactionName(), transaction.getInstalmentNumber()));
        }

        tvPaymentMode.setText(String.format(Locale.getDefault(), getString(R.string.paid_by_paymentmode), transaction.getPaymentMode()));
        // The amount shown is the discounted amount with its tax type and value applied by
        // CountFormatter.
        double value = CountFormatter.getAmountWithTax(transaction.getDiscountedAmount(), transaction.getTaxType(), transaction.getTaxValue());
        tvAmount.setText(AmountFormatter.Companion.getFormatter().formatAmount(String.valueOf(value)));
        // Converts the UTC receipt timestamp into a dd/MM/yyyy string.
        tvReceiptDate.setText(DateUtils.INSTANCE.convertDate(transaction.getReceiptDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy"));

        // Notes show only when there are remarks, prefixed by the notes label.
        if (!TextUtils.isEmpty(transaction.getRemarks())) {
            tvNotes.setVisibility(View.VISIBLE);
            tvNotes.setText(String.format(Locale.getDefault(), "%s%s", getString(R.string.notes_with_colon), transaction.getRemarks()));
        } else {
            tvNotes.setVisibility(View.GONE);
        }

        // The listener is set again on every bind so it captures the transaction now shown.
        tvDownloadReceipt.setOnClickListener(view -> {
            onDownloadReceiptClicked(transaction, view);
        });

        if (isStudentParent) {
            tvViewRecord.setVisibility(View.GONE);
        } else {
            tvViewRecord.setVisibility(View.VISIBLE);
            tvViewRecord.setOnClickListener(view -> {
                onViewRecordClicked(transaction, view);
            });
        }
    }

    private void onViewRecordClicked(FeeTransaction transaction, View view) {
        // Only the record id, taken from the transaction's user fee id, is set on the record
        // passed to the installments screen.
        FeeRecord feeRecord = new FeeRecord();
        feeRecord.setId(transaction.getUserFeeId());
        Intent intent = new Intent(getActivity(), PaymentsInstallmentsActivity.class);
        intent.putExtra("param_fee_record", feeRecord);
        startActivityForResult(intent, 13222);
        detailsSheet.dismiss();
    }

    private void onDownloadReceiptClicked(FeeTransaction transaction, View view) {
        if (presenter.isTutor()) {
            downloadReceipt(transaction);
        } else {
            downloadReceipt(transaction);
        }

        // The sheet closes after the download attempt, whether the receipt started, a permission
        // was asked for or an error was shown.
        detailsSheet.dismiss();
    }

    /**
     * When the search view is iconified, hides the hint and expands the search view; otherwise
     * does nothing. The back icon in the search layout calls it.
     */
    public void collapseSearch() {
        if (binding.searchLayout.searchView.isIconified()) {
            binding.searchLayout.tvSearchHint.setVisibility(View.GONE);
            binding.searchLayout.searchView.setIconified(false);
        }
    }

    public final void setupBinding(View rootView) {
        // Injection must happen before onAttach, which passes this view to the injected presenter.
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        setUnBinder((ViewGroup) rootView);
    }
}
