/*
 * Drives a fee screen of upcoming transactions, their summary and a batch list, and sends
 * instalment reminders. Each call is a data manager request on the io scheduler, observed on the
 * ui scheduler. Transactions come in pages of 20 by pageOffset, while hasMore and loadingPage tell
 * the view whether, and when, to ask for the next page; resetPagination must run before reloading
 * from the start. Summary and transaction requests can run side by side under one loading view, so
 * each clears its own flag, and hideProgressIfIdle hides the view once both are done. Failed calls
 * put their arguments in a bundle under a code that retryRequest replays.
 */
package payments.ui;

import android.os.Bundle;

import co.classplus.app.ClassplusApplication;
import co.classplus.app.data.model.batch.list.BatchList;
import co.classplus.app.data.model.batch.list.TotalBatchesModel;
import co.classplus.app.data.model.payments.SendReminderModel;
import co.classplus.app.data.model.payments.transactions.FeeTransactionModel;
import co.classplus.app.data.model.payments.transactions.UpcomingSummaryModel;
import co.classplus.app.data.network.retrofit.RetrofitException;
import co.classplus.app.ui.base.BasePresenter;
import co.rios.vmkev.R;

import io.reactivex.disposables.CompositeDisposable;
import data.DataManager;
import app.constants.Constants;
import app.constants.CountFormatter;
import yi.SchedulerProvider;
import io.reactivex.Single;

import java.util.Collections;
import java.util.HashSet;

import javax.inject.Inject;

public class FeeTransactionsPresenter<V extends FeeTransactionsView> extends BasePresenter<V>
        implements FeePresenterContract<V> {

    /**
     * Stays true until a page shorter than 20 arrives; resetPagination does not set it back.
     */
    public boolean hasMore = true;
    /**
     * True from the start of loadTransactions until its success or error callback runs.
     */
    public boolean loadingPage = false;
    /**
     * Offset sent with the next transactions request; it grows by 20 after each full page.
     */
    public int pageOffset = 0;
    /**
     * Sent with both summary and transactions requests, so set it before loading for both to use
     * the same value.
     */
    public String filterKey;
    /**
     * This flag and summaryLoading each track one of the two requests that share the loading view.
     */
    public boolean transactionsLoading;
    public boolean summaryLoading;

    @Inject
    public FeeTransactionsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public boolean isLoadingPage() {
        return loadingPage;
    }

    public void setLoadingPage(boolean loadingPage) {
        this.loadingPage = loadingPage;
    }

    @Override
    public void resetPagination() {
        // Only the offset is reset; hasMore keeps its last value until the next page arrives.
        pageOffset = 0;
    }

    @Override
    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    @Override
    public void loadSummary(String startDate, String endDate, int tutorId, HashSet<Integer> batchIds) {
        summaryLoading = true;
        getMvpView().showLoading();
        Single<UpcomingSummaryModel> request;
        // Caretakers send the tutorId argument, with -1 sent as null, plus the formatted batch
        // ids. Other users send the stored selected tutor and ignore both tutorId and batchIds.
        if (isCaretaker()) {
            request = getDataManager()
                    .getCaretakerUpcomingSummary(
                            getDataManager().getAccessToken(),
                            filterKey,
                            startDate,
                            endDate,
                            tutorId != -1 ? tutorId : null,
                            CountFormatter.formatIds(batchIds)
                    );
        } else {
            request = getDataManager()
                    .getUpcomingSummary(
                            getDataManager().getAccessToken(),
                            filterKey,
                            startDate,
                            endDate,
                            getDataManager().getSelectedTutorId() != -1 ? getDataManager().getSelectedTutorId() : null
                    );
        }

        getCompositeDisposable().add(request
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                        upcomingSummaryModel -> onSummaryLoaded(upcomingSummaryModel),
                        throwable -> onSummaryError(startDate, endDate, tutorId, batchIds, throwable))
        );
    }

    private void onSummaryLoaded(UpcomingSummaryModel upcomingSummaryModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        getMvpView().showSummary(upcomingSummaryModel);
        // The flag is cleared after the summary is shown, then the view is hidden only if
        // transactions are done too.
        summaryLoading = false;
        hideProgressIfIdle();
    }

    private void onSummaryError(String startDate, String endDate, int tutorId, HashSet<Integer> batchIds, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        // The flag must be cleared on failure as well, or hideProgressIfIdle would never hide the
        // view.
        summaryLoading = false;
        hideProgressIfIdle();

        Bundle apiParams = new Bundle();
        apiParams.putString("PARAM_START_DATE", startDate);
        apiParams.putString("PARAM_END_DATE", endDate);
        // The raw tutorId, -1 included, is stored, so a retry goes through the same -1 to null
        // mapping.
        apiParams.putInt("CARETAKER_TUTOR_ID", tutorId);
        apiParams.putSerializable("SELECTED_BATCH_IDS", batchIds);
        handleError((RetrofitException) throwable, apiParams, "API_SUMMARY");
    }

    @Override
    public void loadTransactions(String startDate, String endDate, int tutorId, HashSet<Integer> batchIds) {

        transactionsLoading = true;
        getMvpView().showLoading();
        setLoadingPage(true);

        Single<FeeTransactionModel> request;
        if (isCaretaker()) {
            request = getDataManager()
                    .getCaretakerTransactions(
                            getDataManager().getAccessToken(),
                            Constants.FeeStatus.UPCOMING.getValue(),
                            filterKey,
                            20,
                            pageOffset,
                            startDate,
                            endDate,
                            tutorId != -1 ? tutorId : null,
                            CountFormatter.formatIds(batchIds)
                    );
        } else {
            request = getDataManager()
                    .getTransactions(
                            getDataManager().getAccessToken(),
                            Constants.FeeStatus.UPCOMING.getValue(),
                            filterKey,
                            20,
                            pageOffset,
                            startDate,
                            endDate,
                            getDataManager().getSelectedTutorId() != -1 ? getDataManager().getSelectedTutorId() : null
                    );
        }

        getCompositeDisposable().add(request
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                        feeTransactionModel -> onTransactionsLoaded(feeTransactionModel),
                        throwable -> onTransactionsError(startDate, endDate, tutorId, batchIds, throwable))
        );
    }

    private void onTransactionsLoaded(FeeTransactionModel feeTransactionModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        // Starting at pageOffset 0, a list of 20 keeps hasMore true and moves the offset to 20. A
        // next list of 7 sets hasMore false and leaves the offset at 20. The list must not be
        // null.
        if (feeTransactionModel.getTransactionList().size() < 20) {
            setHasMore(false);
        } else {
            setHasMore(true);
            pageOffset += 20;
        }
        transactionsLoading = false;
        hideProgressIfIdle();
        setLoadingPage(false);
        getMvpView().showTransactions(feeTransactionModel.getTransactionList());
    }

    private void onTransactionsError(String startDate, String endDate, int tutorId, HashSet<Integer> batchIds, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        transactionsLoading = false;
        hideProgressIfIdle();
        // Clearing loadingPage lets the page be requested again. pageOffset did not move, so a
        // retry fetches the same page.
        setLoadingPage(false);

        Bundle apiParams = new Bundle();
        apiParams.putString("PARAM_START_DATE", startDate);
        apiParams.putString("PARAM_END_DATE", endDate);
        apiParams.putInt("CARETAKER_TUTOR_ID", tutorId);
        apiParams.putSerializable("SELECTED_BATCH_IDS", batchIds);
        handleError((RetrofitException) throwable, apiParams, "API_TRANSACTIONS");
    }

    @Override
    public void sendFeeReminder(int recordId, int instalmentId, int tutorId) {
        // A tutorId of -1 is sent as null, but the raw value goes into the retry bundle.
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager()
                .sendInstallmentReminder(
                        getDataManager().getAccessToken(),
                        recordId,
                        instalmentId,
                        tutorId == -1 ? null : tutorId
                )
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                        sendReminderModel -> onReminderSent(sendReminderModel),
                        throwable -> onReminderError(recordId, instalmentId, tutorId, throwable))
        );
    }

    private void onReminderSent(SendReminderModel sendReminderModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        // The success text comes from the application context, not from the view's resources.
        getMvpView().showToast(ClassplusApplication.appContext.getString(R.string.reminder_sent_successfully));
        getMvpView().hideLoading();
    }

    private void onReminderError(int recordId, int instalmentId, int tutorId, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        getMvpView().hideLoading();

        Bundle apiParams = new Bundle();
        apiParams.putInt("PARAM_RECORD_ID", recordId);
        apiParams.putInt("PARAM_INSTALLMENT_ID", instalmentId);
        apiParams.putInt("CARETAKER_TUTOR_ID", tutorId);
        handleError((RetrofitException) throwable, apiParams, "API_REMINDER");
    }

    @Override
    public void loadBatches(int tutorId) {
        // A tutorId of -1 asks for batches with no tutor filter, sent as null.
        getMvpView().showLoading();

        getCompositeDisposable().add(getDataManager()
                .getBatches(getDataManager().getAccessToken(),
                        tutorId == -1 ? null : String.valueOf(tutorId),
                        null)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                        totalBatchesModel -> onBatchesLoaded(totalBatchesModel),
                        throwable -> onBatchesError(throwable))
        );
    }

    private void onBatchesLoaded(TotalBatchesModel totalBatchesModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        getMvpView().hideLoading();

        // If any level is null, the view gets no batch call at all. Otherwise the list is sorted
        // in place by lowercased name and then shown.
        if (totalBatchesModel != null
                && totalBatchesModel.getTotalBatches() != null
                && totalBatchesModel.getTotalBatches().getBatchesList() != null) {
            Collections.sort(totalBatchesModel.getTotalBatches().getBatchesList(), (o1, o2) -> {

                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            });

            getMvpView().showBatches(totalBatchesModel.getTotalBatches().getBatchesList());

        }
    }

    private void onBatchesError(Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        // Failure only hides the loading view; nothing is kept for a retry.
        getMvpView().hideLoading();
    }

    /**
     * Both loaders call showLoading, so whichever finishes first leaves the view up for the other,
     * and the last one to finish hides it.
     */
    public final void hideProgressIfIdle() {
        if (!transactionsLoading && !summaryLoading) {
            getMvpView().hideLoading();
        }
    }

    @Override
    public void retryRequest(Bundle bundle, String errorCode) {

        // Codes and keys match those written by the error handlers, and an unknown code is
        // ignored. Batch ids come back through getSerializable and are cast to HashSet.
        switch (errorCode) {
            case "API_SUMMARY":
                loadSummary(
                        bundle.getString("PARAM_START_DATE"),
                        bundle.getString("PARAM_END_DATE"),
                        bundle.getInt("CARETAKER_TUTOR_ID"),
                        (HashSet<Integer>) bundle.getSerializable("SELECTED_BATCH_IDS")
                );
                break;

            case "API_REMINDER":
                sendFeeReminder(
                        bundle.getInt("PARAM_RECORD_ID"),
                        bundle.getInt("PARAM_INSTALLMENT_ID"),
                        bundle.getInt("CARETAKER_TUTOR_ID")
                );
                break;

            case "API_TRANSACTIONS":
                loadTransactions(
                        bundle.getString("PARAM_START_DATE"),
                        bundle.getString("PARAM_END_DATE"),
                        bundle.getInt("CARETAKER_TUTOR_ID"),
                        (HashSet<Integer>) bundle.getSerializable("SELECTED_BATCH_IDS")
                );
                break;
        }
    }

    /**
     * Same order as the sort in onBatchesLoaded: both names are lowercased, so "alpha" comes
     * before "Beta".
     */
    public static int compareBatchesByName(BatchList batchList1, BatchList batchList2) {
        return batchList1.getName().toLowerCase().compareTo(batchList2.getName().toLowerCase());
    }
}
