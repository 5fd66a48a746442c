/*
 * Shows the tutor dashboard counts in a swipe-to-refresh layout; the presenter fetches the data
 * and calls back showLoading, showDashboard and hideLoading. After onCreateView inflates the
 * binding, the presenter is injected and attached. setupView then picks sections by role and loads
 * right away only if the TO_PERFORM_API_WORK argument was true. Otherwise a title change to the
 * home dashboard tab loads it, and the data-loaded flag stops either path from loading twice. Both
 * recharge screens use request code 9098, and coming back with RESULT_OK fetches again.
 */
package calsalor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.classplus.app.data.model.calsalor.CalsaLorModel;
import co.classplus.app.ui.common.userprofile.UserProfileActivity;
import co.classplus.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import co.rios.vmkev.R;

import app.constants.CountFormatter;
import app.constants.ErrorLogger;
import app.constants.ImageLoader;

import base.BaseFragment;
import base.HomeTitleListener;

import javax.inject.Inject;

import databinding.FragmentTutorDashboardBinding;

public class CalsaLorFragment extends BaseFragment implements CalsaLorView {

    @Inject
    public DashboardPresenter<CalsaLorView> presenter;
    public FragmentTutorDashboardBinding binding;


    /**
     * Loads only for the home dashboard title and only if nothing has loaded yet; visibleTitle is
     * ignored.
     */
    private void checkHomeTitle(String actualTitle, String visibleTitle) {
        if (actualTitle.equals(getString(R.string.view_pager_home_dashboard)) && !isDataLoaded())
            loadDashboard();
    }

    /**
     * The fetch runs only while the layout reports refreshing, the state a user swipe puts it in
     * before this listener is called.
     */
    private void refreshDashboard() {
        if (!isRefreshIdle()) {
            presenter.fetchDashboard();
            updateHeader();
        }
    }

    private void openSmsRecharge(View view) {
        Intent intentSmsRecharge = new Intent(getContext(), SmsRechargeActivity.class).putExtra("live", false);
        startActivityForResult(intentSmsRecharge, 9098);
    }

    private void openLiveSmsRecharge(View view) {
        Intent intentSmsRecharge = new Intent(getContext(), SmsRechargeActivity.class).putExtra("live", true);
        startActivityForResult(intentSmsRecharge, 9098);
    }

    public static CalsaLorFragment newInstance() {
        Bundle args = new Bundle();
        CalsaLorFragment fragment = new CalsaLorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onAttach reads the flag back. newInstance leaves it out, so that fragment reads false and
     * setupView does not load.
     */
    public static CalsaLorFragment newInstanceWithApiWork(boolean toPerformApiWork) {
        Bundle args = new Bundle();
        CalsaLorFragment fragment = new CalsaLorFragment();
        args.putBoolean("TO_PERFORM_API_WORK", toPerformApiWork);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A non-HomeTitleListener activity makes the cast throw, and a null activity fails on the next
     * call; both are logged, not rethrown.
     */
    public void registerTitleCallback() {
        try {
            HomeTitleListener homeTitleListener = (HomeTitleListener) getActivity();
            homeTitleListener.setOnTitleChangeListener((actualTitle, visibleTitle) -> checkHomeTitle(actualTitle, visibleTitle));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public final void setClickListeners() {
        binding.layoutViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile();
            }
        });
        binding.ivProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile();
            }
        });
    }

    /**
     * Injection must come before onAttach because it fills presenter, and setupView needs both
     * presenter and the inflated binding.
     */
    public final void initPresenter(View view) {
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        setupView(view);
    }

    @Override
    public void loadDashboard() {
        presenter.fetchDashboard();
        setDataLoaded(true);
    }

    @Override
    public void showLoading() {
        binding.swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Every count comes from getCalsaLor(), so a null dashboard fails on the first line
     * before any view is updated.
     */
    @Override
    public void showDashboard(CalsaLorModel dashboardModel) {
        binding.tvBatchCount.setText(CountFormatter.formatCount(dashboardModel.getCalsaLor().getBatches()));
        binding.tvStudentCount.setText(CountFormatter.formatCount(dashboardModel.getCalsaLor().getStudents()));
        binding.tvSignedUpCount.setText(CountFormatter.formatCount(dashboardModel.getCalsaLor().getSignedUpStudents()));
        // Whole percent, truncated by the cast: 45 of 60 gives 75, 2 of 3 gives 66.67 and shows
        // 66. With 0 students and 0 signed up the double division is NaN, which casts to 0.
        double percentage = ((double) dashboardModel.getCalsaLor().getSignedUpStudents() / dashboardModel.getCalsaLor().getStudents()) * 100;
        binding.tvStudentsOnApp.setText(getString(R.string.label_students_on_app, (int) percentage));
        binding.tvAttendanceCount.setText(CountFormatter.formatCount(dashboardModel.getCalsaLor().getAttendances()));
        binding.tvClassCount.setText(CountFormatter.formatCount(dashboardModel.getCalsaLor().getClasses()));
        binding.tvTestCount.setText(CountFormatter.formatCount(dashboardModel.getCalsaLor().getTests()));
        binding.tvSmsCount.setText(CountFormatter.formatCount(dashboardModel.getCalsaLor().getSms()));
        // Long.parseLong throws NumberFormatException on a string that is not a whole number,
        // which stops the views below from updating. Projected coins lose any fraction in the long
        // cast.
        binding.tvTotalCoins.setText(CountFormatter.formatCount(Long.parseLong(dashboardModel.getCalsaLor().getTotalCoins())));
        binding.tvLastMonthCoins.setText(CountFormatter.formatCount(Long.parseLong(dashboardModel.getCalsaLor().getLastMonthCoins())));
        binding.tvProjectedCoins.setText(CountFormatter.formatCount((long) dashboardModel.getCalsaLor().getProjectedCoins()));
        // Only a trend of exactly 1 gets the green up arrow; any other value gets the red down
        // arrow.
        if (dashboardModel.getCalsaLor().getProjectedTrend() == 1) {
            ImageLoader.setDrawables(binding.tvProjectedTrend, null, ErrorLogger.getDrawable(R.drawable.ic_arrow_up_green, getActivity()));
        } else {
            ImageLoader.setDrawables(binding.tvProjectedTrend, null, ErrorLogger.getDrawable(R.drawable.ic_arrow_down_red, getActivity()));
        }
        // Only 0 hides live classes; any other value shows them to owners.
        if (dashboardModel.getCalsaLor().getIsLiveClassEnabled() == 0) {
            binding.layoutLiveClass.setVisibility(View.GONE);
        } else if (presenter.isTutorOwner()) {
            binding.layoutLiveClass.setVisibility(View.VISIBLE);
            binding.tvLiveCreditsLeft.setText(getString(R.string.label_xs_left, dashboardModel.getCalsaLor().getLiveVideoCreditLeft()));
        }
        // Remaining SMS is total minus sent: 500 total with 120 sent shows 380.
        binding.tvSmsLeft.setText(getString(R.string.label_xd_left, dashboardModel.getCalsaLor().getTotalSMS() - dashboardModel.getCalsaLor().getSms()));
        // Recharge taps are wired only for owners with SMS recharge enabled; otherwise this method
        // sets no listener.
        if (presenter.isSmsRechargeEnabled() && presenter.isTutorOwner()) {
            binding.layoutSms.setOnClickListener(view -> {
                openSmsRecharge(view);
            });
            binding.layoutLiveClass.setOnClickListener(view -> {
                openLiveSmsRecharge(view);
            });
        }
    }

    @Override
    public void setupView(View view) {
        updateHeader();
        if (presenter.isTutorOwner()) {
            binding.layoutOwnerSection.setVisibility(View.VISIBLE);
            binding.layoutOwnerInfo.setVisibility(View.VISIBLE);
            binding.layoutSms.setVisibility(View.VISIBLE);
            binding.layoutLiveClass.setVisibility(View.VISIBLE);
            binding.layoutViewProfile.setVisibility(View.VISIBLE);
        }

        // Runs after the owner block, so a faculty login hides the owner section even when
        // isTutorOwner is true.
        if (presenter.isFacultyLogin()) {
            binding.layoutOwnerSection.setVisibility(View.GONE);
        }

        binding.swipeRefreshLayout.setOnRefreshListener(() -> refreshDashboard());
        // onAttach runs before onCreateView, so toPerformApiWork is already read from the
        // arguments here.
        if (toPerformApiWork && !isDataLoaded())
            loadDashboard();
        setClickListeners();
    }

    @Override
    public void hideLoading() {
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled recharge leaves the counts as they are.
        if (requestCode == 9098) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.fetchDashboard();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            toPerformApiWork = getArguments().getBoolean("TO_PERFORM_API_WORK", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTutorDashboardBinding.inflate(inflater, container, false);
        initPresenter(binding.getRoot());
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // presenter is still null if the view was never created, since injection happens in
        // initPresenter.
        if (presenter != null)
            presenter.onDetach();
        super.onDestroy();
    }

    @Override
    public boolean isRefreshIdle() {
        // A null layout counts as busy, not idle.
        return null != binding.swipeRefreshLayout && !binding.swipeRefreshLayout.isRefreshing();
    }

    public void openUserProfile() {
        startActivity(new Intent(getActivity(), UserProfileActivity.class));
    }

    public final void updateHeader() {
        ImageLoader.loadProfileImage(binding.ivProfilePic, presenter.getProfileImageUrl(), presenter.getUserName());
        binding.tvName.setText(presenter.getUserName());
    }
}
