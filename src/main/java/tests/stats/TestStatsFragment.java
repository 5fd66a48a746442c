/*
 * Shows a test's results for a batch: the test header, summary figures, a grade chart and a paged
 * list of student marks. The test, the stats and the online flag come from the arguments set by
 * newInstance. If those stats are missing or nobody appeared, the host's copy is used instead. The
 * injected presenter loads student pages and returns them through onStatsLoaded. Clicks on the
 * sort headers reload from the first page and record the sort field and order, so later pages
 * loaded while scrolling keep the same ordering. The host context must implement
 * OnStatsInteractionListener, and onAttach enforces this.
 */
package tests.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SectionsAdapter;
import adapters.StudentMarksAdapter;

import app.analytics.AnalyticsTracker;

import app.constants.Constants;
import app.constants.CountFormatter;
import app.constants.ErrorLogger;
import app.constants.ImageLoader;
import app.extensions.ExtensionsKt;

import base.BaseFragment;

import charts.GradeChartRenderer;

import co.classplus.app.data.model.base.TestBaseModel;
import co.classplus.app.data.model.student.TestLinkModel;
import co.classplus.app.data.model.tests.stats.BatchStats;
import co.classplus.app.data.model.tests.stats.StudentMarks;
import co.classplus.app.data.model.tests.stats.TestGrades;
import co.classplus.app.data.model.tests.student.StudentTestStatsv2;
import co.classplus.app.ui.common.leaderboard.LeaderBoardActivity;
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity;
import co.rios.vmkev.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import databinding.FragmentTestStatsBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

import mvp.TestStatsPresenter;
import mvp.TestStatsView;

public class TestStatsFragment extends BaseFragment implements TestStatsView, StudentMarksAdapter.OnStudentMarksClickListener, SectionsAdapter.OnSectionClickListener, View.OnClickListener {

    public static final String TAG = TestStatsFragment.class.getSimpleName();

    /**
     * Null until initInjection runs, which injects it and then attaches this fragment as its view;
     * onDestroy detaches it again.
     */
    @Inject
    public TestStatsPresenter<TestStatsView> presenter;

    /**
     * Set in onAttach and cleared in onDetach; setupViews and onEditMarksClick use it without a
     * null check, so they depend on the fragment being attached.
     */
    public OnStatsInteractionListener listener;

    public BatchStats stats;
    public StudentMarksAdapter adapter;
    public TestBaseModel test;
    public boolean isOnlineTest;
    /**
     * Stays null until a sort header is clicked, so the first fetch in setupRecyclerView passes a
     * null field with sortOrder true.
     */
    public String sortField;
    /**
     * The two header flags hold the direction that the next click on that header will request,
     * while sortOrder holds the direction of the listing currently shown.
     */
    public boolean sortByNameAsc = true;
    public boolean sortByScoreAsc = true;
    public Boolean sortOrder = true;

    public FragmentTestStatsBinding binding;

    /**
     * The argument keys written here must match the ones setupViews reads back.
     */
    public static TestStatsFragment newInstance(BatchStats stats, TestBaseModel test, boolean isOnlineTest) {
        TestStatsFragment testStatsFragment = new TestStatsFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_test", test);
        args.putParcelable("PARAM_TEST_STATS", stats);
        args.putBoolean("param_is_online_test", isOnlineTest);
        testStatsFragment.setArguments(args);
        return testStatsFragment;
    }

    /**
     * Both branches open the same leaderboard screen with the same batch-test and test ids and
     * differ only in the type extra. The analytics event is logged for every online test but,
     * otherwise, only for practice-mode tests. Needs test and stats to be set; the button is only
     * made visible by setupRecyclerView, which runs after stats have been bound.
     */
    public void openLeaderBoard() {
        if (isOnlineTest) {
            logEvent("batch_online_test_leaderboard_click", test);
            startActivity(new Intent(getActivity(), LeaderBoardActivity.class)
                    .putExtra("PARAM_BATCH_TEST_ID", test.getBatchTestId())
                    .putExtra("PARAM_TEST_ID", stats.getTestDetails().getTestId())
                    .putExtra("PARAM_TYPE", "TYPE_BOTH"));
        } else {
            if(test.getTestType() == Constants.TestMode.Practice.getValue()) {
                logEvent("batch_dpp_leaderboard_click", test);
            }
            startActivity(new Intent(getActivity(), LeaderBoardActivity.class)
                    .putExtra("PARAM_BATCH_TEST_ID", test.getBatchTestId())
                    .putExtra("PARAM_TEST_ID", stats.getTestDetails().getTestId())
                    .putExtra("PARAM_TYPE", "TYPE_BATCH_ONLY"));
        }
    }

    /**
     * The tutor id is added only while the presenter's view is attached. Any exception, including
     * requireContext failing on a detached fragment, is logged and swallowed, so analytics cannot
     * interrupt the caller.
     */
    public final void logEvent(String eventName, TestBaseModel model){
        try{
            HashMap<String, Object> map = new HashMap<>();
            map.put("batch_id",model.getBatchId());
            map.put("batch_name",model.getBatchName());
            map.put("test_name", model.getTestName());
            if(presenter!=null && presenter.isViewAttached()) {
                map.put("tutor_id",presenter.getDataManager().getTutorId());
            }
            AnalyticsTracker.Companion.trackEvent(eventName,map,requireContext());
        }catch(Exception exception){
            ErrorLogger.logError(exception);
        }
    }

    /**
     * Exactly one of the three type badges is shown, the one matching the test mode. If no
     * schedule branch below applies, scheduleText keeps its layout default.
     */
    public final void bindTestDetails() {

        binding.layoutTest.testNameText.setText(test.getTestName());

        binding.layoutTest.tutorNameText.setText(getString(R.string.by_person, test.getTutorName()));

        binding.layoutTest.timeText.setVisibility(View.GONE);

        binding.layoutTest.onlineTypeView.setVisibility(ExtensionsKt.toVisibleOrGone(test.getTestType() == Constants.TestMode.Online.getValue()));
        binding.layoutTest.offlineTypeView.setVisibility(ExtensionsKt.toVisibleOrGone(test.getTestType() == Constants.TestMode.Offline.getValue()));
        binding.layoutTest.practiceTypeView.setVisibility(ExtensionsKt.toVisibleOrGone(test.getTestType() == Constants.TestMode.Practice.getValue()));
        // For example, an online test from either CMS source with both times set shows "start -
        // end". An online test from another source with an end time shows the "ends at" label. An
        // offline test with a start time shows the "starts at" label.
        if (test.getTestType() == Constants.TestMode.Online.getValue() || test.getTestType() == Constants.TestMode.Practice.getValue()) {
            if (test.getOnlineTestType() == Constants.TestSource.CLP_CMS.getValue() || test.getOnlineTestType() == Constants.TestSource.TB_CMS.getValue()) {
                if (test.getStartTime() != null && test.getEndTime() != null) {
                    binding.layoutTest.scheduleText.setText(String.format(Locale.getDefault(), "%s - %s", presenter.formatDate(test.getStartTime()), presenter.formatDate(test.getEndTime())));
                } else if (test.getStartTime() != null && test.getEndTime() == null) {
                    binding.layoutTest.scheduleText.setText(String.format(Locale.getDefault(), "%s", presenter.formatDate(test.getStartTime())));
                }
            } else if (test.getEndTime() != null) {
                binding.layoutTest.scheduleText.setText(getString(R.string.label_ends_at_xs, presenter.formatDate(test.getEndTime())));
            }
        } else if (test.getStartTime() != null) {
            binding.layoutTest.scheduleText.setText(getString(R.string.label_starts_at_xs, presenter.formatDate(test.getStartTime())));
        }
        binding.layoutTest.attempt.attemptButton.setVisibility(View.GONE);
    }

    @Override
    public void onStudentMarksClick(StudentMarks student, boolean isStudent) {
        showStudentSheet(student, isStudent);
    }

    /**
     * Online tests show the average time taken instead of max marks. If the whole-minute value is
     * 0, the same duration is shown in seconds with the seconds unit. Marks values are formatted
     * to two decimals, so 7.5 out of 20 shows as "7.50" and " /20.00".
     */
    public final void bindStats() {
        binding.tvAppeared.setText(String.valueOf(stats.getAppearedStudents()));
        binding.tvTotalStudents.setText(getString(R.string.slash_with_integer, stats.getTotalStudents()));
        if (isOnlineTest) {
            binding.tvStatUnit.setVisibility(View.VISIBLE);
            binding.tvStatLabel.setText(R.string.avg_time_taken);
            if (CountFormatter.getMinutes(stats.getAvgTimeTaken()) > 0) {
                binding.tvStatValue.setText(String.valueOf(CountFormatter.getMinutes(stats.getAvgTimeTaken())));
                binding.tvStatUnit.setText(R.string.mins);
            } else {
                binding.tvStatValue.setText(String.valueOf(CountFormatter.getSeconds(stats.getAvgTimeTaken())));
                binding.tvStatUnit.setText(R.string.sec);
            }
        } else {
            binding.tvStatUnit.setVisibility(View.GONE);
            binding.tvStatLabel.setText(R.string.max_marks);
            binding.tvStatValue.setText(String.format(Locale.getDefault(), "%.2f", stats.getMaxMarks()));
        }
        binding.tvAvgMarks.setText(String.format(Locale.getDefault(), "%.2f", stats.getAvgMarks()));
        binding.tvAvgMax.setText(String.format(Locale.getDefault(), " /%.2f", stats.getMaxMarks()));

        // The average-grade row is hidden whenever the grade string is empty.
        if (ExtensionsKt.isNotEmpty(stats.getAvgGrade())) {
            binding.layoutAvgGrade.setVisibility(View.VISIBLE);
            binding.tvAvgGrade.setText(stats.getAvgGrade());
        } else {
            binding.layoutAvgGrade.setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setupViews(View view) {
        // Precondition: the fragment was created through newInstance, because getArguments() is
        // dereferenced directly.
        test = getArguments().getParcelable("param_test");
        stats = getArguments().getParcelable("PARAM_TEST_STATS");
        isOnlineTest = getArguments().getBoolean("param_is_online_test");

        bindTestDetails();

        // This branch and the fallback below run the same binding steps; they differ only in where
        // stats came from.
        if (stats != null && stats.getAppearedStudents() > 0) {
            bindStats();
            bindGrades();
            setupRecyclerView();
            binding.layoutAppeared.setVisibility(View.VISIBLE);
            binding.layoutAverages.setVisibility(View.VISIBLE);
            binding.layoutEmpty.setVisibility(View.GONE);
            binding.bEditMarks.setVisibility(View.VISIBLE);
            // Online tests have no manual marks to edit, so the edit button just made visible is
            // hidden again; the students header is shown either way.
            if (isOnlineTest) {
                binding.bEditMarks.setVisibility(View.GONE);
                binding.layoutStudentsHeader.setVisibility(View.VISIBLE);
            } else {
                binding.layoutStudentsHeader.setVisibility(View.VISIBLE);
                binding.bEditMarks.setText(R.string.edit_marks);
            }
        } else {
            // No stats passed in the arguments, fall back to the host's copy
            stats = listener.fetchBatchStats();
            if (stats != null && stats.getAppearedStudents() > 0) {
                bindStats();
                bindGrades();
                setupRecyclerView();
                binding.layoutAppeared.setVisibility(View.VISIBLE);
                binding.layoutAverages.setVisibility(View.VISIBLE);
                binding.layoutEmpty.setVisibility(View.GONE);
                binding.bEditMarks.setVisibility(View.VISIBLE);
                if (isOnlineTest) {
                    binding.bEditMarks.setVisibility(View.GONE);
                    binding.layoutStudentsHeader.setVisibility(View.VISIBLE);
                } else {
                    binding.layoutStudentsHeader.setVisibility(View.VISIBLE);
                    binding.bEditMarks.setText(R.string.edit_marks);
                }
            } else {
                // No appeared students from either source: only the empty state is shown, and the
                // recycler view and adapter are never set up.
                binding.layoutAppeared.setVisibility(View.GONE);
                binding.layoutAverages.setVisibility(View.GONE);
                binding.bEditMarks.setVisibility(View.GONE);
                binding.layoutEmpty.setVisibility(View.VISIBLE);
            }
        }

        // Listeners are bound in every case, including the empty state, so the sort headers can
        // still trigger fetches.
        bindClickListeners();
    }

    public final void setupRecyclerView() {
        // The leaderboard button is made visible only for non-TB_CMS tests with more than 3
        // appeared students and the result check set to YES. Nothing here hides it, so otherwise
        // it keeps its layout visibility.
        if (test.getOnlineTestType() != Constants.TestSource.TB_CMS.getValue() && stats.getAppearedStudents() > 3 && test.getResultCheck() == Constants.Answer.YES.getValue()) {
            binding.bShowLeaderBoard.setVisibility(View.VISIBLE);
        }
        // The adapter starts with the students embedded in stats. The last argument turns on
        // per-section display when the stats report sections as enabled.
        adapter = new StudentMarksAdapter(getActivity(), stats.getStudents(), stats.getMaxMarks(), this
                , false, stats.getIsSectionsEnabled() == Constants.Answer.YES.getValue());
        adapter.setOnlineMode(test.getTestType() == Constants.TestMode.Online.getValue());
        binding.rvStudents.setHasFixedSize(true);
        binding.rvStudents.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.rvStudents.setAdapter(adapter);

        // Requests a fresh first page with the current sort settings; the results arrive through
        // onStatsLoaded.
        presenter.fetchStats(true, test.getBatchTestId(), sortField, sortOrder, test.getOnlineTestType());

        // Load the next page once the last item becomes visible
        binding.rvStudents.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                try {
                    // The last item is visible when its position plus one equals the item count;
                    // with 20 items, position 19 triggers the next page. The isLoading check stops
                    // repeated scroll events from firing duplicate requests, and hasNextPage stops
                    // fetching past the end. Any exception here is printed and ignored.
                    if (layoutManager.findLastVisibleItemPosition() + 1 == recyclerView.getAdapter().getItemCount() &&
                            !presenter.isLoading() && presenter.hasNextPage()) {
                        presenter.fetchStats(false, test.getBatchTestId(), sortField, sortOrder, test.getOnlineTestType());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * All four views route to onClick, which dispatches on the view id.
     */
    public final void bindClickListeners() {
        binding.bEditMarks.setOnClickListener(this);
        binding.bShowLeaderBoard.setOnClickListener(this);
        binding.llStudents.setOnClickListener(this);
        binding.llScore.setOnClickListener(this);
    }

    /**
     * Injection must come first, because presenter stays null until inject() fills it.
     */
    public final void initInjection(View view) {
        getActivityComponent().inject(this);
        presenter.attachView(this);
        bindViews((ViewGroup) view);
    }

    /**
     * The grade section is shown for every source except TB_CMS. When the stats carry no grades,
     * the chart is not drawn even if the section is visible.
     */
    public final void bindGrades() {
        binding.layoutGrades.setVisibility(ExtensionsKt.toVisibleOrGone(
                test.getOnlineTestType() != Constants.TestSource.TB_CMS.getValue()));

        if (stats.getGrades() == null) return;

        GradeChartRenderer renderer = new GradeChartRenderer();
        // Values and labels are matched by position, so the order of getGradeValues must line up
        // with the A to F order of getGradeLabels.
        renderer.renderChart(binding.gradeChart, TestGrades.getGradeValues(stats.getGrades()), getGradeLabels());
    }

    /**
     * Opens the student's solution URL in the in-app web view screen.
     */
    private void openSolution(StudentMarks student, View v) {
        requireContext().startActivity(
                new Intent(requireContext(), CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", student.getSolutionUrl()));
    }

    /**
     * A new dialog is built on each click. A student with null marks shows N/A for both score and
     * grade, even if a grade exists. The sections list is filled only when the student has one.
     */
    public final void showStudentSheet(StudentMarks student, boolean isStudent) {
        final BottomSheetDialog dialog = new BottomSheetDialog(requireContext());

        View bottomSheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_test_stats, null);

        final ImageView ivStudentImage = bottomSheetView.findViewById(R.id.iv_student_image);
        final TextView tvStudentName = bottomSheetView.findViewById(R.id.tv_student_name);
        final TextView tvScore = bottomSheetView.findViewById(R.id.tv_score);
        final TextView tvGrade = bottomSheetView.findViewById(R.id.tv_grade);
        final RecyclerView rvSections = bottomSheetView.findViewById(R.id.rv_sections);
        final TextView tvDone = bottomSheetView.findViewById(R.id.tv_done);

        ImageLoader.load(ivStudentImage, student.getImageUrl(), student.getName());
        tvStudentName.setText(student.getName());

        if (student.getMarks() == null) {
            tvScore.setText(R.string.n_a);
            tvGrade.setText(R.string.n_a);
        } else {
            tvScore.setText(getString(R.string.total_score_two_floating_points, student.getMarks()));
            tvGrade.setText(getString(R.string.grade_string, student.getGrade()));
        }

        if (student.getSectionsList() != null) {
            SectionsAdapter adapter = new SectionsAdapter(requireContext(), student.getSectionsList(), false, true, this);
            rvSections.setAdapter(adapter);
        }

        // For a student viewer the button opens the report and leaves the sheet open; for others
        // it only dismisses the sheet.
        if (isStudent) {
            tvDone.setText(R.string.view_report);
            tvDone.setOnClickListener(v -> {
                openSolution(student, v);
            });
        } else {
            tvDone.setText(R.string.done);
            tvDone.setOnClickListener(v -> {
                dialog.dismiss();
            });
        }

        dialog.setContentView(bottomSheetView);
        dialog.show();
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadComplete() {

    }

    @Override
    public void onTestLinkClick(TestLinkModel.TestLink testLink, TestBaseModel testBaseModel) {

    }

    /**
     * An empty page is ignored, so a refresh that returns no students keeps the previous list on
     * screen. Whether the list is replaced or appended is left to the adapter, based on isRefresh.
     */
    @Override
    public void onStatsLoaded(BatchStats stats, boolean isRefresh) {
        if (!stats.getStudents().isEmpty()) {
            adapter.updateStudents(stats.getStudents(), isRefresh);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void showFetchError() {
        showErrorMessage(R.string.error_fetching_stats_try_again);
    }

    /**
     * Six fixed labels, from grade A to grade F, used as chart labels by bindGrades.
     */
    public final ArrayList<String> getGradeLabels() {
        ArrayList<String> gradeLabels = new ArrayList<>();
        gradeLabels.add(getString(R.string.grade_a));
        gradeLabels.add(getString(R.string.grade_b));
        gradeLabels.add(getString(R.string.grade_c));
        gradeLabels.add(getString(R.string.grade_d));
        gradeLabels.add(getString(R.string.grade_e));
        gradeLabels.add(getString(R.string.grade_f));

        return gradeLabels;
    }

    /**
     * Attaching to a context that does not implement the listener fails immediately with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnStatsInteractionListener) {
            listener = (OnStatsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() +
                    " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Ids not listed are ignored.
        switch (view.getId()) {
            case R.id.b_show_leaderBoard:
                openLeaderBoard();
                break;

            case R.id.b_edit_marks:
                onEditMarksClick();
                break;

            case R.id.ll_students:
                onNameSortClick();
                break;

            case R.id.ll_score:
                onScoreSortClick();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // binding is assigned inside the call so that it is already set when initInjection
        // receives its root view.
        initInjection((binding = FragmentTestStatsBinding.inflate(inflater, container, false)).getRoot());
        return binding.getRoot();
    }

    /**
     * Detaching the presenter here ends its link to this fragment as its view.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }


    /**
     * After this point, setupViews and onEditMarksClick would dereference a null listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Nothing happens when editing is disabled; without faculty access the user gets an error
     * message instead of the editor.
     */
    public void onEditMarksClick() {
        if (listener.isEditEnabled()) {
            if (listener.hasFacultyAccess()) {
                listener.openMarksEditor();
            } else {
                showMessage(R.string.faculty_access_error);
            }
        }
    }

    /**
     * The fetch uses the current flag before it is flipped. For example, the first click requests
     * ascending (true) and records sortOrder true, then the next click requests false. The name
     * header keeps its own separate direction. Without a presenter the click is a no-op and the
     * sort state is left unchanged.
     */
    public void onScoreSortClick() {
        if (presenter != null) {
            presenter.fetchStats(true, test.getBatchTestId(), "scoredMarks", sortByScoreAsc, test.getOnlineTestType());
            sortField = "scoredMarks";
            sortOrder = sortByScoreAsc;
            sortByScoreAsc = !sortByScoreAsc;
        }
    }

    /**
     * Works the same way as the score sort but uses the "name" field and its own direction flag.
     */
    public void onNameSortClick() {
        if (presenter != null) {
            presenter.fetchStats(true, test.getBatchTestId(), "name", sortByNameAsc, test.getOnlineTestType());
            sortField = "name";
            sortOrder = sortByNameAsc;
            sortByNameAsc = !sortByNameAsc;
        }
    }

    @Override
    public void onStudentStatsLoaded(StudentTestStatsv2 studentStats) {

    }

    /**
     * The contract the host context must meet. It supplies fallback stats and decides whether
     * marks editing is enabled and allowed, and it opens the editor.
     */
    public interface OnStatsInteractionListener {
        BatchStats fetchBatchStats();

        boolean isEditEnabled();

        boolean hasFacultyAccess();

        void openMarksEditor();
    }

}
