/*
 * Shows a paged, searchable list of outstanding fee instalments with a total, a filter bottom
 * sheet for date range and batches, and a detail bottom sheet for each item. Most loads go through
 * loadPayments, which asks the presenter for a page of transactions and a summary using the shared
 * startDate, endDate and selectedBatchIds. The presenter answers through the PaymentsView
 * callbacks onTransactionsLoaded, onUnpaidSummaryLoaded and onBatchesLoaded. Filters, search,
 * pull-to-refresh, scrolling to the end and two of the activity results reload through
 * loadPayments, passing clear when the list must start over. isStudentParent chooses how the
 * detail sheet is bound: a management view with edit, record-payment and reminder actions, or a
 * payer view with pay actions. The host activity must implement FeeFragmentListener.
 */
package app.fees.unpaid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.classplus.app.data.model.batch.list.BatchList;
import co.classplus.app.data.model.payments.feerecord.FeeRecord;
import co.classplus.app.data.model.payments.transactions.FeeTransaction;
import co.classplus.app.data.model.payments.transactions.UnpaidSummaryModel;
import co.classplus.app.ui.student.payfee.PayFeeActivity;
import co.classplus.app.ui.tutor.feemanagement.PaymentsActivity;
import co.classplus.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.classplus.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity;
import co.rios.vmkev.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import base.BaseFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import app.constants.AccessModes;
import app.constants.Constants;
import app.constants.CountFormatter;
import app.constants.DateUtils2;
import app.constants.ErrorLogger;

import fees.ui.BatchFilterAdapter;
import fees.ui.FeeTransactionAdapter;

import app.datepicker.DatePickerDialogFragment;

import app.databinding.FragmentUnpaidUpcomingBinding;

import app.util.ViewUtils;

/**
 * Serves as the presenter's PaymentsView and as the list adapter's SelectionListener, so both push
 * results and selection events straight into this fragment.
 */
public class UnpaidUpcomingFragment extends BaseFragment implements PaymentsView, FeeTransactionAdapter.SelectionListener {

    /**
     * Read once from the arguments in onViewCreated and never changed afterwards, so a given
     * fragment always binds the detail sheet the same way.
     */
    public boolean isStudentParent;
    /**
     * Set in onAttach from the host activity and cleared in onDestroy.
     */
    public FeeFragmentListener listener;

    public FragmentUnpaidUpcomingBinding binding;

    @Inject
    public PaymentsPresenter<PaymentsView> presenter;
    public FeeTransactionAdapter feeAdapter;
    public BatchFilterAdapter batchAdapter;

    public BottomSheetDialog filterSheet;
    public BottomSheetDialog detailSheet;

    public RadioButton rbAllTime;
    public RecyclerView rvBatches;
    public TextView tvViewMore;

    /**
     * Mirrors the select-all label in the filter sheet; flipped by onSelectAllToggled and by the
     * adapter's onSelectAllChanged callback.
     */
    public boolean selectAll = false;
    /**
     * Applied batch filter passed to every presenter load. Choices made in the sheet stay in
     * batchAdapter until Apply or the custom-date flow copies them here.
     */
    public HashSet<Integer> selectedBatchIds = new HashSet<>();
    /**
     * Id of the radio button for the applied date filter, checked again in the sheet each time it
     * opens.
     */
    public int checkedRadioId;
    public TextView tvName;
    public View llEdit;
    public TextView tvInstallment;
    public TextView tvDate;
    public TextView tvAmount;
    public TextView tvDueDate;
    public TextView tvNotes;
    public TextView tvRecordPayment;
    public TextView tvSendReminder;
    public TextView tvPayFees;
    /**
     * Working calendars for the range; the preset options and the two date pickers write into them
     * before they are formatted into startDate and endDate.
     */
    public Calendar startCalendar;
    public Calendar endCalendar;
    /**
     * Formats range bounds as yyyy-MM-dd in the device's default time zone; only the date part of
     * the calendars reaches the presenter.
     */
    public SimpleDateFormat filterDateFormat;
    /**
     * Applied date range sent to the presenter; null for both means no date bound, which is the
     * all option.
     */
    public String startDate = null;
    public String endDate = null;
    /**
     * Parses due dates in ISO form with a literal Z; the GMT zone makes that time read as UTC
     * rather than device time.
     */
    public SimpleDateFormat apiDateFormat;
    /**
     * Debounce timer for search. A new one is made for each keystroke because a cancelled
     * java.util.Timer cannot schedule again.
     */
    public Timer searchTimer;
    /**
     * Created along with the fragment on the thread that builds it; debounced search loads are
     * posted through it from the Timer thread.
     */
    public final Handler handler = new Handler();
    public LinearLayout llPayFeesWithEzCred;

    /**
     * Only the flag for the detail sheet's mode goes into the arguments; onViewCreated reads it
     * back under the same key.
     */
    public static UnpaidUpcomingFragment newInstance(boolean isStudentParent) {
        Bundle args = new Bundle();
        args.putBoolean("param_is_student_parent", isStudentParent);
        UnpaidUpcomingFragment fragment = new UnpaidUpcomingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Order matters here: batchAdapter must exist before setupFilterSheet sets its listener,
     * setupFilterSheet must run before rbAllTime is read, and tvViewMore must exist before
     * loadBatches can answer through onBatchesLoaded. The first load passes clear as false because
     * the adapter is still empty.
     */
    @Override
    public void onViewCreated(View view) {
        isStudentParent = getArguments().getBoolean("param_is_student_parent");
        filterDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        apiDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        setupSearch();
        binding.tvTitle.setText(R.string.outstanding_paymment);
        feeAdapter = new FeeTransactionAdapter(getContext(), new ArrayList<>(), this, true, isStudentParent,presenter);
        binding.recyclerView.setAdapter(feeAdapter);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Paging is driven by the outer scroll view rather than the RecyclerView, since nested
        // scrolling on the list is turned off below.
        binding.scrollView.getViewTreeObserver().addOnScrollChangedListener(this::onListScrolledToEnd);
        ViewUtils.setNestedScrollingEnabled(binding.recyclerView, false);
        batchAdapter = new BatchFilterAdapter();
        setupFilterSheet();
        checkedRadioId = rbAllTime.getId();
        loadPayments(null, null, false);
        setupDetailSheet();
        binding.swipeRefresh.setOnRefreshListener(this::onRefreshed);
        // Asks the host to load its own fee data alongside this fragment's list.
        listener.loadFeeData();
        searchTimer = new Timer();
        binding.filterButton.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_filter_color_primary_14dp ,0);
        presenter.loadBatches(presenter.getUserId());
        setupClickListeners();
    }

    /**
     * 13222 from the instalments screen and 4521 from record payment reload the list from page one
     * with default filters. 776 from pay fee is passed to the hosting PaymentsActivity instead.
     * Other codes, or a result other than RESULT_OK, do nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13222) {
            if (resultCode == Activity.RESULT_OK) {
                reloadPayments(true);
            }
        } else if (requestCode == 4521) {
            if (resultCode == Activity.RESULT_OK) {
                reloadPayments(true);
            }
        } else if (requestCode == 776 && resultCode == Activity.RESULT_OK) {
            ((PaymentsActivity) getActivity()).onPaymentsChanged();
        }
    }

    /**
     * The search icon expands the search view, and the filter button opens the filter sheet built
     * in setupFilterSheet.
     */
    public final void setupClickListeners() {
        binding.searchLayout.searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        binding.filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterSheet();
            }
        });
    }

    /**
     * The host must implement FeeFragmentListener; any other context stops the fragment with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FeeFragmentListener) {
            listener = (FeeFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Reloads with no date range but keeps the applied batch set, checks the all option in the
     * sheet and shows the loading state. Unlike reloadPayments, it clears neither the adapter nor
     * the presenter first.
     */
    @Override
    public void resetFilters() {
        presenter.loadFeeTransactions(null, null, presenter.getUserId(), selectedBatchIds);
        rbAllTime.setChecked(true);
        setLoading(true);
    }

    /**
     * Drops any multi-selection and redraws every row.
     */
    public void refreshList() {
        feeAdapter.clearSelection();
        feeAdapter.notifyDataSetChanged();
    }

    /**
     * Turns the spinner on only when it is not already showing.
     */
    @Override
    public void showRefreshing() {
        if (!binding.swipeRefresh.isRefreshing()) {
            binding.swipeRefresh.setRefreshing(true);
        }
    }

    public void dismissDetailSheet() {
        if (detailSheet != null) {
            detailSheet.dismiss();
        }
    }

    /**
     * Detaches the presenter and drops the host reference before the timer and handler cleanup
     * below.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        listener = null;
        // Stops the debounce timer and drops search loads it already posted, so they do not run
        // against a destroyed fragment.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Inflates the binding and injects the presenter before returning, so both are set before the
     * rest of the setup uses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentUnpaidUpcomingBinding.inflate(inflater, container, false);
        injectAndBind(binding.getRoot());
        return binding.getRoot();
    }

    /**
     * Resets every filter to its default (no batches, all time, no dates), then clears presenter
     * and adapter state and reloads. The host's refresh is turned off and any selection is
     * dropped.
     */
    public void reloadPayments(boolean reloadSearch) {
        selectedBatchIds.clear();
        checkedRadioId = rbAllTime.getId();
        rbAllTime.setChecked(true);
        startDate = null;
        endDate = null;
        loadPayments(null, null, true);
        listener.setRefreshEnabled(false);
        refreshList();
    }

    /**
     * Does nothing until setupFilterSheet has built the sheet.
     */
    public void showFilterSheet() {
        if (filterSheet != null) {
            filterSheet.show();
        }
    }

    public ArrayList<FeeTransaction> getSelectedTransactions() {
        return feeAdapter.getSelectedTransactions();
    }

    /**
     * With clear, the presenter's paging state and the adapter's rows are reset first, so the list
     * starts over; without it, the new page is appended. Both the transaction page and the summary
     * total are requested with the same filters each time. For example, scrolling to the end calls
     * this with clear false, and Apply calls it with clear true.
     */
    public final void loadPayments(String startDate, String endDate, boolean clear) {
        if (clear) {
            presenter.reset();
            feeAdapter.clearTransactions();
        }
        presenter.loadFeeTransactions(startDate, endDate, presenter.getUserId(), this.selectedBatchIds);
        presenter.loadSummary(startDate, endDate, presenter.getUserId(), this.selectedBatchIds);
    }

    /**
     * Builds the filter sheet once. The listeners below capture the local views; rbAllTime,
     * rvBatches and tvViewMore go into fields because other methods use them.
     */
    public final void setupFilterSheet() {
        filterSheet = new BottomSheetDialog(getContext());
        View bottomSheet = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_payment_filters, null);
        TextView tvHeading = bottomSheet.findViewById(R.id.tv_heading);
        TextView tvBatchesCount = bottomSheet.findViewById(R.id.tv_batches_count);
        TextView btnApply = bottomSheet.findViewById(R.id.btn_apply_payment_filter);
        TextView tvSelectAll = bottomSheet.findViewById(R.id.tv_select_all);
        TextView tvClearAll = bottomSheet.findViewById(R.id.tv_clear_all);
        RadioGroup rgFilterGroup = bottomSheet.findViewById(R.id.radio_group);
        ImageView ivClose = bottomSheet.findViewById(R.id.iv_close);
        LinearLayout llBatchesFilter = bottomSheet.findViewById(R.id.ll_batches_filter);
        // The batch section is hidden when the presenter restricts filtering or disables the batch
        // filter; selectedBatchIds is still sent with each load.
        if (presenter.isFilterRestricted() || presenter.isBatchFilterDisabled()) {
            llBatchesFilter.setVisibility(View.GONE);
        } else {
            llBatchesFilter.setVisibility(View.VISIBLE);
        }

        tvSelectAll.setOnClickListener(v -> onSelectAllToggled(tvSelectAll, v));

        tvClearAll.setOnClickListener(v -> onClearAllFilters(rgFilterGroup, v));

        // The adapter reports select-all and count changes back, keeping the label, selectAll and
        // the count text in step with taps on single batches.
        batchAdapter.setListener(new BatchFilterAdapter.BatchFilterListener() {
            @Override
            public void onSelectAllChanged(boolean selectAll) {
                UnpaidUpcomingFragment.this.selectAll = selectAll;
                if (selectAll)
                    tvSelectAll.setText(R.string.deselect_all_caps);
                else
                    tvSelectAll.setText(R.string.select_all_caps);
            }

            @Override
            public void onCountChanged(int selectedCount) {
                tvBatchesCount.setText(CountFormatter.format(UnpaidUpcomingFragment.this.requireContext(), selectedCount));
            }
        });

        rvBatches = bottomSheet.findViewById(R.id.rv_batches);
        rvBatches.setNestedScrollingEnabled(false);
        rvBatches.setAdapter(batchAdapter);

        tvViewMore = bottomSheet.findViewById(R.id.tv_view_more_less);
        tvViewMore.setOnClickListener(v -> onViewMoreToggled(v));

        // The four radio ids stand for all, last 7 days, last 14 days and custom;
        // onDateRangeChanged switches on these ids.
        rbAllTime = bottomSheet.findViewById(R.id.radio_btn_zero);
        RadioButton rbLast7Days = bottomSheet.findViewById(R.id.radio_btn_one);
        RadioButton rbLast14Days = bottomSheet.findViewById(R.id.radio_btn_two);
        RadioButton rbCustomDate = bottomSheet.findViewById(R.id.radio_btn_three);

        tvHeading.setText(R.string.filter);
        rbAllTime.setText(R.string.all);
        rbLast7Days.setText(R.string.last_7_days);
        rbLast14Days.setText(R.string.last_14_days);
        rbCustomDate.setText(R.string.custom_date);
        // Choosing custom starts the picker flow at once, without waiting for Apply.
        rbCustomDate.setOnClickListener(v -> onCustomDateClicked(v));
        // Each time the sheet is shown, it is reset to the applied state.
        filterSheet.setOnShowListener(dialog -> onFilterSheetShown(tvSelectAll, rgFilterGroup, tvBatchesCount, dialog));
        ivClose.setOnClickListener(v -> dismissFilterSheet(v));
        btnApply.setOnClickListener(v -> onApplyFilter(rgFilterGroup, v));
        filterSheet.setContentView(bottomSheet);
    }

    // Restores the filter sheet to the currently applied filters each time it is shown.
    private void onFilterSheetShown(TextView tvSelectAll, RadioGroup rgFilterGroup, TextView tvBatchesCount, DialogInterface dialog) {
        if (selectAll) {
            tvSelectAll.setText(R.string.deselect_all_caps);
        } else {
            tvSelectAll.setText(R.string.select_all_caps);
        }
        // Clearing and then reapplying selectedBatchIds discards batch taps from an earlier
        // showing that were never applied.
        batchAdapter.clearSelection();
        batchAdapter.setSelectedIds(selectedBatchIds);
        // Collapses the list so it matches the view_more label set below.
        if (batchAdapter.isExpanded()) {
            batchAdapter.toggleExpanded();
        }
        // A failed check is logged, and the sheet is still shown.
        try {
            rgFilterGroup.check(checkedRadioId);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        tvViewMore.setText(R.string.view_more);
        tvBatchesCount.setText(CountFormatter.format(requireContext(), selectedBatchIds.size()));
    }

    private void dismissFilterSheet(View v) {
        filterSheet.dismiss();
    }

    /**
     * startDate and endDate are set here, by onDateRangeChanged, from the radio choice.
     */
    private void onApplyFilter(RadioGroup rgFilterGroup, View v) {
        checkedRadioId = rgFilterGroup.getCheckedRadioButtonId();
        onDateRangeChanged(rgFilterGroup, checkedRadioId);
        // The applied set is replaced, not merged, with the sheet's selection.
        selectedBatchIds.clear();
        selectedBatchIds.addAll(batchAdapter.getSelectedIds());
        // clear is true, so the new filter starts from page one.
        loadPayments(startDate, endDate, true);
        filterSheet.dismiss();
    }

    private void deselectAllBatches() {
        batchAdapter.deselectAll();
    }

    private void selectAllBatches() {
        batchAdapter.selectAll();
    }

    /**
     * The adapter change is posted to run after this click returns, while the label and selectAll
     * change at once; the adapter's onSelectAllChanged callback may then set them again.
     */
    private void onSelectAllToggled(TextView tvSelectAll, View v) {
        if (selectAll) {
            new Handler().post(this::deselectAllBatches);
            tvSelectAll.setText(R.string.select_all_caps);
            selectAll = false;
        } else {
            new Handler().post(this::selectAllBatches);
            tvSelectAll.setText(R.string.deselect_all_caps);
            selectAll = true;
        }
    }

    /**
     * Only resets the sheet: it clears batch choices and checks all time, but nothing loads until
     * Apply.
     */
    private void onClearAllFilters(RadioGroup rgFilterGroup, View v) {
        batchAdapter.clearSelection();
        checkedRadioId = rbAllTime.getId();
        try {
            rgFilterGroup.check(checkedRadioId);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * The label's current text decides the new label, and the adapter is toggled either way;
     * onFilterSheetShown resets both to collapsed, which keeps them paired.
     */
    private void onViewMoreToggled(View v) {
        if (tvViewMore.getText().toString().equals(getString(R.string.view_more))) {
            tvViewMore.setText(R.string.view_less);
        } else {
            tvViewMore.setText(R.string.view_more);
        }
        batchAdapter.toggleExpanded();
    }

    /**
     * Runs on Apply and writes the shared startDate and endDate. For example, "last 7 days" gives
     * the day seven days before today as the start and today as the end, both in local time and in
     * yyyy-MM-dd form.
     */
    private void onDateRangeChanged(RadioGroup group, int checkedId) {
        // Calendar.add on DAY_OF_YEAR carries across month and year borders. For example, 7 days
        // back from day 20 of a month gives day 13, and 14 days back from day 10 lands in the
        // previous month.
        switch (checkedId) {
            case R.id.radio_btn_one:
                startCalendar.setTimeInMillis(System.currentTimeMillis());
                startCalendar.add(Calendar.DAY_OF_YEAR, -7);
                endCalendar.setTimeInMillis(System.currentTimeMillis());
                startDate = filterDateFormat.format(startCalendar.getTime());
                endDate = filterDateFormat.format(endCalendar.getTime());
                break;
            case R.id.radio_btn_three:
                // The custom option keeps the dates of the picker flow in onCustomDateClicked.
                filterSheet.dismiss();
                break;
            case R.id.radio_btn_two:
                startCalendar.setTimeInMillis(System.currentTimeMillis());
                startCalendar.add(Calendar.DAY_OF_YEAR, -14);
                endCalendar.setTimeInMillis(System.currentTimeMillis());
                startDate = filterDateFormat.format(startCalendar.getTime());
                endDate = filterDateFormat.format(endCalendar.getTime());
                break;
            // Null bounds ask the presenter for no date limit.
            case R.id.radio_btn_zero:
                startDate = null;
                endDate = null;
                break;
            // Any other id, including -1 when no button is checked, leaves the dates as they were.
            default:
                break;
        }
    }

    private void onCustomDateClicked(View v) {
        // The sheet's current batch selection replaces the applied set.
        selectedBatchIds.clear();
        selectedBatchIds.addAll(batchAdapter.getSelectedIds());
        // The clicked button's id travels through both pickers and becomes checkedRadioId once an
        // end date is chosen.
        showStartDatePicker(v.getId());
        filterSheet.dismiss();
    }

    /**
     * View more appears only when there are more batches than the adapter shows collapsed, for
     * example COLLAPSED_COUNT plus one.
     */
    @Override
    public void onBatchesLoaded(List<? extends BatchList> batches) {
        batchAdapter.setBatches(batches);
        tvViewMore.setVisibility(batches.size() > BatchFilterAdapter.COLLAPSED_COUNT ? View.VISIBLE : View.GONE);
        tvViewMore.setText(R.string.view_more);
    }

    /**
     * Injects the presenter and then attaches this fragment as its view; the attach has to follow
     * injection, because presenter is null until then.
     */
    public final void injectAndBind(View view) {
        getActivityComponent().inject(UnpaidUpcomingFragment.this);
        presenter.attachView(UnpaidUpcomingFragment.this);
        bindViews((ViewGroup) view);
    }

    /**
     * Builds a single detail sheet that is reused for every item; the bind methods overwrite its
     * views and click listeners on each click.
     */
    public final void setupDetailSheet() {
        detailSheet = new BottomSheetDialog(getContext());
        View bottomSheet = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_unpaid_upcoming_details, null);
        tvName = bottomSheet.findViewById(R.id.tv_name);
        llEdit = bottomSheet.findViewById(R.id.ll_edit);
        tvInstallment = bottomSheet.findViewById(R.id.tv_installment);
        tvDate = bottomSheet.findViewById(R.id.tv_date);
        tvAmount = bottomSheet.findViewById(R.id.tv_amount);
        tvDueDate = bottomSheet.findViewById(R.id.tv_due_date);
        tvNotes = bottomSheet.findViewById(R.id.tv_notes);
        tvRecordPayment = bottomSheet.findViewById(R.id.tv_record_payment);
        tvSendReminder = bottomSheet.findViewById(R.id.tv_send_reminder);
        tvPayFees = bottomSheet.findViewById(R.id.tv_pay_fees);
        llPayFeesWithEzCred = bottomSheet.findViewById(R.id.ll_pay_fees_with_ez_cred);
        detailSheet.setContentView(bottomSheet);
    }

    /**
     * Sets up the search view: a white plate, a hint that depends on whether the presenter allows
     * searching by name, hint toggling on open and close, and debounced queries.
     */
    public final void setupSearch() {
        View searchPlate = binding.searchLayout.searchView.findViewById(androidx.appcompat.R.id.search_plate);
        searchPlate.setBackgroundColor(getResources().getColor(R.color.white));

        if (presenter.canSearchByName()) {
            binding.searchLayout.searchHint.setText(R.string.search_by_course_or_name);
        } else {
            binding.searchLayout.searchHint.setText(R.string.search_by_course);
        }

        binding.searchLayout.searchView.setOnSearchClickListener(view -> onSearchClicked(view));
        binding.searchLayout.searchView.setOnCloseListener(() -> onSearchClosed());
        binding.searchLayout.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; queries run
                // from text changes instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                if (TextUtils.isEmpty(query)) {
                    // A search still waiting for its debounce is dropped. An empty query only
                    // reloads once the search view has a laid-out width, so empty-text events
                    // before layout do not start a load.
                    searchTimer.cancel();
                    if (binding.searchLayout.searchView.getWidth() > 0) {
                        presenter.setSearchQuery(null);
                        loadPayments(startDate, endDate, true);
                        listener.setRefreshEnabled(false);
                        refreshList();
                    }
                } else {
                    // Debounces typing: the search runs 500 ms after the last change.
                    searchTimer.cancel();
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The Timer runs its task on a background thread, so the load is
                            // posted through handler before it touches the presenter and views.
                            // For example, three letters typed 200 ms apart cancel the first two
                            // tasks; only the third runs, 500 ms after the last letter.
                            handler.post(() -> {
                                presenter.setSearchQuery(query);
                                loadPayments(startDate, endDate, true);
                                listener.setRefreshEnabled(false);
                                refreshList();
                            });
                        }
                    }, 500);
                }
                return true;
            }
        });
    }

    /**
     * isStudentParent false binds the management view, and true binds the payer view. A
     * ParseException is printed, and the sheet is still shown with whatever was already bound.
     */
    @Override
    public void onItemClicked(FeeTransaction transaction) {
        if (detailSheet != null) {
            try {
                if (!isStudentParent) {
                    bindStudentDetails(transaction);
                } else {
                    bindInstalmentDetails(transaction);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            detailSheet.show();
        }
    }

    /**
     * Forwards the adapter's selection mode to the host's refresh switch.
     */
    @Override
    public void onSelectionModeChanged(boolean selectionMode) {
        listener.setRefreshEnabled(selectionMode);
    }

    /**
     * Management view: student name, instalment name and number, relative due date, total with
     * tax, due date and notes, with actions to edit instalments, record a payment or send a
     * reminder. Each call replaces the click listeners so that they act on this transaction.
     */
    @SuppressLint("StringFormatMatches")
    public final void bindStudentDetails(FeeTransaction transaction) throws ParseException {
        tvName.setText(transaction.getStudent().getName());
        tvInstallment.setText(getString(R.string.installment_name_number, transaction.getTransactionName(), transaction.getInstalmentNumber()));
        // The minimum resolution of DAY_IN_MILLIS (one day) gives "in 3
        // days" or "yesterday" rather than hours. A due date that does not parse leaves it empty,
        // and the rest of the sheet is still bound to this transaction.
        try {
            tvDate.setText(DateUtils.getRelativeTimeSpanString(apiDateFormat.parse(transaction.getDueDate()).getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS));
        } catch (ParseException e) {
            tvDate.setText(null);
        }
        // The tax rate is the transaction's own, as in the student view below.
        double amountWithTax = CountFormatter.calculateTotal(transaction.getDiscountedAmount(), transaction.getTaxType(), transaction.getTaxValue());
        // The total is formatted from its string form through the shared AccessModes instance.
        tvAmount.setText(AccessModes.Companion.getInstance().format(String.valueOf(amountWithTax)));
        // Converts the same ISO due-date string to dd/MM/yyyy for display.
        tvDueDate.setText(DateUtils2.Converter.convert(transaction.getDueDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy"));
        // Notes are shown, with the notes label in front, only when the remarks are non-empty.
        if (!TextUtils.isEmpty(transaction.getRemarks())) {
            tvNotes.setVisibility(View.VISIBLE);
            tvNotes.setText(String.format(Locale.getDefault(), "%s%s", getString(R.string.notes_with_colon), transaction.getRemarks()));
        } else {
            tvNotes.setVisibility(View.GONE);
        }
        llEdit.setOnClickListener(v -> openInstallments(transaction, v));
        tvRecordPayment.setOnClickListener(v -> onRecordPaymentClicked(transaction, v));
        tvSendReminder.setOnClickListener(v -> onSendReminderClicked(transaction, v));
        // Pay is hidden here; only the payer view shows it.
        tvPayFees.setVisibility(View.GONE);
    }

    /**
     * Payer view: shows name, number, total and due date, hides the management actions and shows
     * pay. The llPayFeesWithEzCred option is added when the transaction's EMI flag equals YES.
     */
    public final void bindInstalmentDetails(FeeTransaction transaction) {
        tvName.setText(transaction.getTransactionName());
        tvInstallment.setText(String.format(Locale.getDefault(), getString(R.string.installment_number), transaction.getInstalmentNumber()));
        // Because isStudentParent is fixed for the fragment, this view never shows tvDate again
        // once it is hidden.
        tvDate.setVisibility(View.GONE);
        double discountedAmount = CountFormatter.calculateTotal(transaction.getDiscountedAmount(), transaction.getTaxType(), transaction.getTaxValue());
        tvAmount.setText(AccessModes.Companion.getInstance().format(String.valueOf(discountedAmount)));
        tvDueDate.setText(DateUtils2.Converter.convert(transaction.getDueDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd/MM/yyyy"));
        if (!TextUtils.isEmpty(transaction.getRemarks())) {
            tvNotes.setVisibility(View.VISIBLE);
            tvNotes.setText(String.format(Locale.getDefault(), "%s%s", getString(R.string.notes_with_colon), transaction.getRemarks()));
        } else {
            tvNotes.setVisibility(View.GONE);
        }
        llEdit.setVisibility(View.GONE);
        tvRecordPayment.setVisibility(View.GONE);
        tvSendReminder.setVisibility(View.GONE);
        tvPayFees.setVisibility(View.VISIBLE);
        // Default label, replaced below when the EMI option applies.
        tvPayFees.setText(R.string.pay_fees);
        if (transaction.getEzEMIActive() == Constants.Answer.YES.getValue()) {
            tvPayFees.setText(R.string.pay_full_fees);
            llPayFeesWithEzCred.setVisibility(View.VISIBLE);
            llPayFeesWithEzCred.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailSheet.dismiss();
                    // Only active instalments go to the host through onInstalmentSelected; others
                    // get a message, and the sheet closes in both cases.
                    if (transaction.getIsActive() == Constants.Answer.YES.getValue()) {
                        listener.onInstalmentSelected(transaction.getId());
                    } else {
                        showMessage(R.string.you_can_pay_fees_active_instalments_only);
                    }
                }
            });
        } else {
            llPayFeesWithEzCred.setVisibility(View.GONE);
        }
        tvPayFees.setOnClickListener(v -> onPayFeesClicked(transaction, v));
    }

    /**
     * A reminder is sent only for an active instalment; the sheet closes either way.
     */
    private void onSendReminderClicked(FeeTransaction transaction, View v) {
        if (transaction.getIsActive() == Constants.Answer.YES.getValue()) {
            presenter.sendReminder(transaction.getUserFeeId(), transaction.getId(), presenter.getUserId());
        } else {
            showMessage(R.string.make_instalment_active);
        }
        detailSheet.dismiss();
    }

    /**
     * An active instalment opens the record-payment screen with the whole transaction; RESULT_OK
     * from it (code 4521) reloads the list.
     */
    private void onRecordPaymentClicked(FeeTransaction transaction, View v) {
        if (transaction.getIsActive() == Constants.Answer.YES.getValue()) {
            Intent intent = new Intent(getActivity(), RecordPaymentActivity.class);
            intent.putExtra("param_fee_transaction", transaction);
            startActivityForResult(intent, 4521);
        } else {
            showMessage(R.string.make_instalment_active);
        }
        detailSheet.dismiss();
    }

    /**
     * The instalments screen gets a FeeRecord that carries only the user fee id; RESULT_OK from it
     * (code 13222) reloads the list. Unlike the other actions, this one makes no active check.
     */
    private void openInstallments(FeeTransaction transaction, View v) {
        FeeRecord feeRecord = new FeeRecord();
        feeRecord.setId(transaction.getUserFeeId());
        Intent intent = new Intent(getActivity(), PaymentsInstallmentsActivity.class);
        intent.putExtra("param_fee_record", feeRecord);
        startActivityForResult(intent, 13222);
        detailSheet.dismiss();
    }

    /**
     * Pays one active instalment by passing a one-item list; RESULT_OK (code 776) is reported to
     * the hosting PaymentsActivity.
     */
    private void onPayFeesClicked(FeeTransaction transaction, View v) {
        if (transaction.getIsActive() == Constants.Answer.YES.getValue()) {
            Intent intent = new Intent(getActivity(), PayFeeActivity.class);
            ArrayList<FeeTransaction> transactions = new ArrayList<>();
            transactions.add(transaction);
            intent.putParcelableArrayListExtra("PARAM_TRANSACTIONS", transactions);
            startActivityForResult(intent, 776);
        } else {
            showMessage(R.string.you_can_pay_fees_active_instalments_only);
        }
        detailSheet.dismiss();
    }

    /**
     * Stores the chosen start day and goes straight on to the end picker. Only the date part
     * matters, since the calendar is later formatted as yyyy-MM-dd.
     */
    private void onStartDateSelected(int checkedRadioId, int year, int month, int day) {
        startCalendar.set(Calendar.YEAR, year);
        startCalendar.set(Calendar.MONTH, month);
        startCalendar.set(Calendar.DAY_OF_MONTH, day);
        showEndDatePicker(checkedRadioId);
    }

    /**
     * Opens on today and allows any day from the epoch up to now, so no future end date can be
     * picked.
     */
    public final void showEndDatePicker(int checkedRadioId) {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        datePickerDialogFragment.setTitle(getString(R.string.end_date));
        Calendar today = Calendar.getInstance();
        datePickerDialogFragment.setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        datePickerDialogFragment.setMinDate(0);
        datePickerDialogFragment.setMaxDate(System.currentTimeMillis());
        datePickerDialogFragment.setOnDateSetListener((year, month, day) -> onEndDateSelected(checkedRadioId, year, month, day));
        datePickerDialogFragment.show(getFragmentManager(), DatePickerDialogFragment.TAG);
    }

    /**
     * The month value goes straight into Calendar.MONTH, so it is read as zero-based. Both
     * calendars are formatted, the custom radio is recorded as applied, and the list reloads from
     * page one; for example, picking the 5th and then the 12th gives a range one week long.
     */
    private void onEndDateSelected(int checkedRadioId, int year, int month, int day) {
        endCalendar.set(Calendar.YEAR, year);
        endCalendar.set(Calendar.MONTH, month);
        endCalendar.set(Calendar.DAY_OF_MONTH, day);
        startDate = filterDateFormat.format(startCalendar.getTime());
        endDate = filterDateFormat.format(endCalendar.getTime());
        this.checkedRadioId = checkedRadioId;
        loadPayments(startDate, endDate, true);
    }

    /**
     * Begins the custom-date flow with the same limits as the end picker; the chosen date leads to
     * onStartDateSelected.
     */
    public final void showStartDatePicker(int checkedRadioId) {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        datePickerDialogFragment.setTitle(getString(R.string.start_date));
        Calendar today = Calendar.getInstance();
        datePickerDialogFragment.setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        datePickerDialogFragment.setMinDate(0);
        datePickerDialogFragment.setMaxDate(System.currentTimeMillis());
        datePickerDialogFragment.setOnDateSetListener((year, month, day) -> onStartDateSelected(checkedRadioId, year, month, day));
        datePickerDialogFragment.show(getFragmentManager(), DatePickerDialogFragment.TAG);
    }

    // Loads the next page once the list's bottom edge reaches the bottom of the scroll view.
    private void onListScrolledToEnd() {
        // Example: with the list's bottom at 2400 px, a scroll view 800 px tall and 1600 px
        // scrolled, diff is 0 and the next page loads. Any other diff, a load already running or
        // no pages left does nothing.
        int diff = (binding.recyclerView.getBottom()-(binding.scrollView.getHeight()+binding.scrollView.getScrollY()));
        if (diff == 0 && !presenter.isLoading() && presenter.hasMore()) {
            // clear is false, so the page is appended with the applied filters.
            loadPayments(startDate, endDate, false);
        }
    }

    /**
     * Returning false lets the SearchView collapse as usual once the hint is visible again.
     */
    private boolean onSearchClosed() {
        binding.searchLayout.searchHint.setVisibility(View.VISIBLE);
        return false;
    }

    private void onSearchClicked(View view) {
        binding.searchLayout.searchHint.setVisibility(View.GONE);
    }

    /**
     * Shows the unpaid total for the current filters from the summary, formatted through
     * AccessModes.
     */
    @Override
    public void onUnpaidSummaryLoaded(UnpaidSummaryModel unpaidSummary) {
        binding.tvTotalAmount.setText(AccessModes.Companion.getInstance().format(String.valueOf(unpaidSummary.getUnpaidSummary().getAmount()), 0));
    }

    @Override
    public void hideRefreshing() {
        if (binding.swipeRefresh.isRefreshing()) {
            binding.swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Stops the spinner at once and reloads with the filters reset.
     */
    private void onRefreshed() {
        binding.swipeRefresh.setRefreshing(false);
        reloadPayments(true);
    }

    /**
     * Acts only while the view is collapsed: it expands the view and hides the hint.
     */
    public void openSearch() {
        if (binding.searchLayout.searchView.isIconified()) {
            binding.searchLayout.searchHint.setVisibility(View.GONE);
            binding.searchLayout.searchView.setIconified(false);
        }
    }

    /**
     * Appends each page. The empty layout shows only when the adapter holds no rows after the
     * append, so an empty later page leaves earlier rows visible.
     */
    @Override
    public void onTransactionsLoaded(ArrayList<FeeTransaction> transactions) {
        feeAdapter.addTransactions(transactions);

        if (feeAdapter.getItemCount()<1){
            binding.emptyLayout.setVisibility(View.VISIBLE);
            binding.contentLayout.setVisibility(View.GONE);
        }else {
            binding.emptyLayout.setVisibility(View.GONE);
            binding.contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callbacks the host must provide: loading its own fee data, turning refresh on or off, and
     * taking over an instalment chosen through the llPayFeesWithEzCred option.
     */
    public interface FeeFragmentListener {
        void loadFeeData();

        void setRefreshEnabled(boolean enabled);

        void onInstalmentSelected(int id);
    }
}
