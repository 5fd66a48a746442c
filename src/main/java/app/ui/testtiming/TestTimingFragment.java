/*
 * Collects the scheduling settings for a test and hands each confirmed value to the host activity
 * through OnTestTimingListener. Offline tests and ProProfs online tests use a single date and
 * time. CMS online tests use a start and end date-time and an optional result date. The screen
 * also covers the attempt limit, the result/rank switch and the SMS switches. newInstance packs
 * the inputs into arguments, onViewCreated unpacks them and draws the initial state before
 * attaching listeners, and each date picker chains into a time picker. submitTest validates the
 * inputs, and saveTestDetails pushes the remaining values and calls saveTest last. The presenter,
 * injected in onCreateView, does all date formatting and comparison.
 */
package app.ui.testtiming;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import co.classplus.app.data.model.base.BatchBaseModel;
import co.classplus.app.data.model.base.TestBaseModel;
import co.rios.vmkev.R;

import base.BaseFragment;

import java.util.Calendar;
import java.util.regex.Pattern;

import javax.inject.Inject;

import app.constants.Constants.Answer;
import app.constants.Constants.TestMode;
import app.constants.Constants.TestSource;
import app.extensions.ExtensionsKt;

import dialogs.DatePickerDialogFragment;
import dialogs.TimePickerDialogFragment;

import databinding.FragmentTestTimingsBinding;

/**
 * Fields are public and are mutated by picker callbacks. date and time serve the single date/time
 * layout, while startTime, endTime and resultTime serve the online timings layout.
 */
public class TestTimingFragment extends BaseFragment {

    public static final String TAG = TestTimingFragment.class.getSimpleName();

    /**
     * Created in onCreateView; every view access goes through it.
     */
    public FragmentTestTimingsBinding binding;
    /**
     * The host activity, set in onAttach and cleared in onDetach and onDestroy.
     */
    public OnTestTimingListener listener;
    @Inject
    public TestTimingPresenter<Object> presenter;
    public BatchBaseModel batch;
    /**
     * Only its year, month and day are set by onDateSet; the hour and minute live in time.
     */
    public Calendar date;
    public Calendar time;
    public Calendar startTime;
    public Calendar endTime;
    /**
     * Holds the custom result date-time for CMS tests, or a clone of endTime when results are
     * shown at end time.
     */
    public Calendar resultTime;
    /**
     * These flags are set once a time picker has opened (the result flag also once a stored result
     * is shown). In edit mode they choose which clock time a time picker opens on, and whether
     * saveTestDetails re-sends the stored start and end.
     */
    public boolean startTimeSelected = false;
    public boolean endTimeSelected = false;
    public boolean resultTimeSelected = false;
    /**
     * True only when a result time came in the arguments, so a resultTime built later by
     * onResultDateSet is not treated as a stored one.
     */
    public boolean hasResultTime = false;
    /**
     * -1 means unlimited and 0 means none stored. Otherwise it is the limit sent by
     * saveTestDetails.
     */
    public long attempts = 0;
    public TestBaseModel test;
    public boolean isEdit = false;

    /**
     * The host receives dates, times and flags one at a time as they are confirmed. saveTest is
     * called last by saveTestDetails, once everything has been sent.
     */
    public interface OnTestTimingListener {
        void setDate(Calendar date);

        void setTime(Calendar time);

        void setAttempts(long attempts);

        void setRankEnabled(boolean enabled);

        void setEndTime(Calendar endCal);

        void setStartTime(Calendar startCal);

        void saveTest();

        void setResultDate(Calendar cal);

        void setResultCheck(int value);

        void setSmsEnabled(boolean isEnable);
    }

    public TestTimingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnTestTimingListener; any other host makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnTestTimingListener) {
            listener = (OnTestTimingListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentTestTimingsBinding.inflate(inflater, container, false);
        // Injection runs before onViewCreated, which depends on the presenter for formatting,
        // settings and the next-step check. attachView also registers this fragment as the
        // presenter's view.
        injectDependencies();
        return binding.getRoot();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view) {
        // Without arguments no field is filled and no click listener is attached, so the screen
        // stays inert.
        if (getArguments() == null) {
            return;
        }
        // These keys must match the ones written in newInstance.
        batch = getArguments().getParcelable("param_batch_details");
        test = getArguments().getParcelable("param_test");
        date = (Calendar) getArguments().getSerializable("param_date");
        time = (Calendar) getArguments().getSerializable("param_time");
        startTime = (Calendar) getArguments().getSerializable("PARAM_START_TIME");
        endTime = (Calendar) getArguments().getSerializable("PARAM_END_TIME");
        resultTime = (Calendar) getArguments().getSerializable("PARAM_RESULT_TIME");
        // Captured before any picker runs, so it reflects only the stored result time.
        hasResultTime = resultTime != null;
        // getLong yields 0 when the key is absent, which leaves the attempts field empty below.
        attempts = getArguments().getLong("PARAM_NOA");
        isEdit = getArguments().getBoolean("PARAM_IS_EDIT", false);
        if (test.getTestType() == TestMode.Online.getValue()) {
            if (startTime != null) {
                updateStartTimeText();
            }
            if (endTime != null) {
                updateEndTimeText();
            }
            if (resultTime != null) {
                updateResultTimeText();
            }
            // ProProfs online tests use the single date/time layout; every other online source
            // uses the start/end layout.
            binding.layoutDateTime.setVisibility(ExtensionsKt.toVisibleOrGone(test.getOnlineTestType() == TestSource.PRO_PROFS.getValue()));
            binding.layoutOnlineTimings.setVisibility(ExtensionsKt.toVisibleOrGone(test.getOnlineTestType() != TestSource.PRO_PROFS.getValue()));
            if (date != null && time != null) {
                updateDateText();
                updateTimeText();
            }
            // TB_CMS tests are fixed at one attempt: the field shows 1 and is locked, and the
            // unlimited option is hidden. readAttempts then parses that 1 at submit.
            if (test.getOnlineTestType() == TestSource.TB_CMS.getValue()) {
                binding.etAttempts.setEnabled(false);
                binding.etAttempts.setText("" + 1);
                binding.cbUnlimitedAttempts.setVisibility(View.GONE);
                binding.tvSingleAttemptInfo.setVisibility(View.VISIBLE);
            }
        } else {
            binding.layoutOnlineTimings.setVisibility(View.GONE);
            binding.layoutDateTime.setVisibility(View.VISIBLE);
            if (date != null) {
                updateDateText();
            }
            if (time != null) {
                updateTimeText();
            }
        }

        // An edited test stored as unlimited (-1) keeps the box checked and locked. The listeners
        // are attached later in setClickListeners, so this setChecked does not run
        // onUnlimitedChanged or show its toast.
        if (isEdit && attempts == -1) {
            binding.cbUnlimitedAttempts.setEnabled(false);
            binding.cbUnlimitedAttempts.setChecked(true);
            binding.etAttempts.setEnabled(false);
        } else {
            // With attempts 0 the field stays empty, so readAttempts would ask for a value.
            if (attempts > 0) {
                binding.etAttempts.setText("" + attempts);
            }
        }
        // Set before swSms gets its listener, so the initial state does not trigger the "SMS will
        // not be sent" toast.
        binding.swSms.setChecked(ExtensionsKt.isYes(presenter.getDataManager().getSmsSetting()));
        setupResultOptions(test);
        // The label reads Next only for a new offline test when the presenter enables a next step;
        // every other case reads Assign.
        if (presenter.isNextStepEnabled() && test.getTestType() == TestMode.Offline.getValue() && !isEdit) {
            binding.btnAssignTest.setText(R.string.label_next);
        } else {
            binding.btnAssignTest.setText(R.string.assign_test);
        }

        // Attached after all initial setChecked calls, so restoring state does not run the change
        // handlers.
        setClickListeners();
    }

    public final void updateDateText() {
        binding.tvDate.setText(presenter.formatDate(date));
    }

    public final void updateTimeText() {
        binding.tvTime.setText(presenter.formatTime(time));
    }

    public final void updateStartTimeText() {
        // Values that arrive as arguments are shown with formatDateTime, while picked values are
        // shown with formatDisplayDateTime in the on…TimeSet handlers.
        binding.tvStartTime.setText(presenter.formatDateTime(startTime));
    }

    public final void updateEndTimeText() {
        binding.tvEndTime.setText(presenter.formatDateTime(endTime));
    }

    public final void updateResultTimeText() {
        binding.tvResultTime.setText(presenter.formatDateTime(resultTime));
        // onViewCreated calls this whenever a result time arrived. The flag is therefore already
        // true in that case before any picker opens, and showResultTimePicker opens on the stored
        // clock time.
        if (!resultTimeSelected) {
            resultTimeSelected = true;
        }
    }

    public final void setClickListeners() {
        // The start, end and result labels open a date picker first; each date callback then
        // chains into the matching time picker.
        binding.tvStartTime.setOnClickListener(view -> onStartDateClick(view));

        binding.tvEndTime.setOnClickListener(view -> onEndDateClick(view));

        binding.swSms.setOnCheckedChangeListener((compoundButton, value) -> onSmsCheckedChanged(compoundButton, value));

        binding.layoutResultDate.setOnClickListener(view -> onResultDateClick(view));

        binding.tvDate.setOnClickListener(view -> onDateClick(view));

        binding.tvTime.setOnClickListener(view -> onTimeClick(view));

        binding.btnAssignTest.setOnClickListener(view -> onSubmitClick(view));

        binding.cbUnlimitedAttempts.setOnCheckedChangeListener((compoundButton, value) -> onUnlimitedChanged(compoundButton, value));
    }

    public final void injectDependencies() {
        getFragmentComponent().inject(this);
        presenter.attachView(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * Seeds the picker with the current date, if any. For offline tests it also bars dates before
     * the batch's creation date, so batch must be non-null there.
     */
    public void showDatePicker() {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        if (date != null) {
            datePickerDialogFragment.setDate(date.get(Calendar.YEAR),
                    date.get(Calendar.MONTH),
                    date.get(Calendar.DAY_OF_MONTH));
        }
        if (test.getTestType() == TestMode.Offline.getValue()) {
            datePickerDialogFragment.setMinDate(presenter.parseDate(batch.getCreatedDate()));
        }
        datePickerDialogFragment.setDateSetListener((year, month, dayOfMonth) -> {
            onDateSet(year, month, dayOfMonth);
        });
        datePickerDialogFragment.show(getChildFragmentManager(), DatePickerDialogFragment.TAG);
    }

    /**
     * Reads the fields through a fresh Calendar at the same instant, so the picker is only seeded
     * and endTime itself is not changed here.
     */
    public void showEndDatePicker() {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        if (endTime != null) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(endTime.getTimeInMillis());
            datePickerDialogFragment.setDate(c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
        }
        datePickerDialogFragment.setDateSetListener((year, month, dayOfMonth) -> {
            onEndDateSet(year, month, dayOfMonth);
        });
        datePickerDialogFragment.show(getChildFragmentManager(), DatePickerDialogFragment.TAG);
    }

    /**
     * Same seeding as showEndDatePicker; the chosen date goes to onResultDateSet, which then opens
     * the result time picker.
     */
    public void showResultDatePicker() {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        if (resultTime != null) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(resultTime.getTimeInMillis());
            datePickerDialogFragment.setDate(c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
        }
        datePickerDialogFragment.setDateSetListener((year, month, dayOfMonth) -> {
            onResultDateSet(year, month, dayOfMonth);
        });
        datePickerDialogFragment.show(getChildFragmentManager(), DatePickerDialogFragment.TAG);
    }

    public void showStartDatePicker() {
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        if (startTime != null) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(startTime.getTimeInMillis());
            datePickerDialogFragment.setDate(c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
        }
        datePickerDialogFragment.setDateSetListener((year, month, dayOfMonth) -> {
            onStartDateSet(year, month, dayOfMonth);
        });
        datePickerDialogFragment.show(getChildFragmentManager(), DatePickerDialogFragment.TAG);
    }

    public void showTimePicker() {
        // A date is required first because onTimeSet checks the chosen time against date.
        if (date == null) {
            showMessage(getString(R.string.select_date_first));
            return;
        }
        TimePickerDialogFragment timePickerDialogFragment = new TimePickerDialogFragment();
        // Seeds with the previous hour and minute. After a rejected pick, time already exists, so
        // the reopened picker starts from it.
        if (time != null) {
            timePickerDialogFragment.setTime(time.get(Calendar.HOUR_OF_DAY),
                    time.get(Calendar.MINUTE),
                    false);
        }
        timePickerDialogFragment.setTimeSetListener((hourOfDay, minute) -> {
            onTimeSet(hourOfDay, minute);
        });
        timePickerDialogFragment.show(getChildFragmentManager(), TimePickerDialogFragment.TAG);
    }

    /**
     * startTime is non-null when reached from onStartDateSet, which creates it. The time the
     * picker opens on falls back to the current clock only when startTime is null or on the first
     * edit-mode opening.
     */
    public final void showStartTimePicker() {
        TimePickerDialogFragment timePickerDialogFragment = new TimePickerDialogFragment();
        if (startTime != null) {
            Calendar c = Calendar.getInstance();
            // When editing, the first opening starts from the current time
            if (isEdit) {
                // Flipping startTimeSelected also stops saveTestDetails from re-sending the stored
                // startTime; a confirmed pick sends it through onStartTimeSet instead.
                if (!startTimeSelected) {
                    startTimeSelected = true;
                } else {
                    c.setTimeInMillis(startTime.getTimeInMillis());
                }
            } else {
                c.setTimeInMillis(startTime.getTimeInMillis());
            }
            timePickerDialogFragment.setTime(c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE),
                    false);
        }
        timePickerDialogFragment.setTimeSetListener((hourOfDay, minute) -> {
            onStartTimeSet(hourOfDay, minute);
        });
        timePickerDialogFragment.show(getChildFragmentManager(), TimePickerDialogFragment.TAG);
    }

    /**
     * Mirrors showStartTimePicker, using endTime and endTimeSelected.
     */
    public final void showEndTimePicker() {
        TimePickerDialogFragment timePickerDialogFragment = new TimePickerDialogFragment();
        if (endTime != null) {
            Calendar c = Calendar.getInstance();
            if (isEdit) {
                if (!endTimeSelected) {
                    endTimeSelected = true;
                } else {
                    c.setTimeInMillis(endTime.getTimeInMillis());
                }
            } else {
                c.setTimeInMillis(endTime.getTimeInMillis());
            }
            timePickerDialogFragment.setTime(c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE),
                    false);
        }
        timePickerDialogFragment.setTimeSetListener((hourOfDay, minute) -> {
            onEndTimeSet(hourOfDay, minute);
        });
        timePickerDialogFragment.show(getChildFragmentManager(), TimePickerDialogFragment.TAG);
    }

    public final void showResultTimePicker() {
        TimePickerDialogFragment timePickerDialogFragment = new TimePickerDialogFragment();
        if (resultTime != null) {
            Calendar c = Calendar.getInstance();
            if (isEdit) {
                // With no stored result time, the else branch seeds from resultTime. That value
                // was built from the current clock by onResultDateSet, so the picker opens near
                // now anyway.
                if (hasResultTime && !resultTimeSelected) {
                    resultTimeSelected = true;
                } else {
                    c.setTimeInMillis(resultTime.getTimeInMillis());
                }
            } else {
                c.setTimeInMillis(resultTime.getTimeInMillis());
            }
            timePickerDialogFragment.setTime(c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE),
                    false);
        }
        timePickerDialogFragment.setTimeSetListener((hourOfDay, minute) -> {
            onResultTimeSet(hourOfDay, minute);
        });
        timePickerDialogFragment.show(getChildFragmentManager(), TimePickerDialogFragment.TAG);
    }

    private void onStartDateClick(View v) {
        showStartDatePicker();
    }

    private void onEndDateClick(View v) {
        showEndDatePicker();
    }

    private void onResultDateClick(View v) {
        showResultDatePicker();
    }

    private void onDateClick(View v) {
        showDatePicker();
    }

    private void onTimeClick(View v) {
        showTimePicker();
    }

    private void onStartDateSet(int year, int month, int dayOfMonth) {
        // A new Calendar starts at the current instant, so seconds and milliseconds stay from that
        // moment. For example, a Calendar created at 10:15:42 and later set to 14:30 holds
        // 14:30:42.
        if (startTime == null) {
            startTime = Calendar.getInstance();
        }
        startTime.set(Calendar.YEAR, year);
        startTime.set(Calendar.MONTH, month);
        startTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // The listener is not told until the time picker confirms, in onStartTimeSet.
        showStartTimePicker();
    }

    private void onEndDateSet(int year, int month, int dayOfMonth) {
        if (endTime == null) {
            endTime = Calendar.getInstance();
        }
        endTime.set(Calendar.YEAR, year);
        endTime.set(Calendar.MONTH, month);
        endTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        showEndTimePicker();
    }

    private void onResultDateSet(int year, int month, int dayOfMonth) {
        if (resultTime == null) {
            resultTime = Calendar.getInstance();
        }
        resultTime.set(Calendar.YEAR, year);
        resultTime.set(Calendar.MONTH, month);
        resultTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        showResultTimePicker();
    }

    private void onDateSet(int year, int month, int dayOfMonth) {
        if (date == null) {
            date = Calendar.getInstance();
        }
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Unlike the start, end and result dates, a plain date is sent to the host as soon as it
        // is picked.
        listener.setDate(date);
        updateDateText();
    }

    private void onStartTimeSet(int hourOfDay, int minute) {
        // The same Calendar that got the picked date is completed and sent, so the date and time
        // reach the host together.
        startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        startTime.set(Calendar.MINUTE, minute);
        listener.setStartTime(startTime);
        binding.tvStartTime.setText(presenter.formatDisplayDateTime(startTime));
    }

    private void onEndTimeSet(int hourOfDay, int minute) {
        endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        endTime.set(Calendar.MINUTE, minute);
        listener.setEndTime(endTime);
        binding.tvEndTime.setText(presenter.formatDisplayDateTime(endTime));
    }

    private void onResultTimeSet(int hourOfDay, int minute) {
        resultTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        resultTime.set(Calendar.MINUTE, minute);
        // A custom result date-time goes to the host at once; submitTest later checks that it is
        // not before endTime.
        listener.setResultDate(resultTime);
        binding.tvResultTime.setText(presenter.formatDisplayDateTime(resultTime));
    }

    private void onTimeSet(int hourOfDay, int minute) {
        if (time == null) {
            // Created before the check, so even a rejected first pick leaves time non-null.
            time = Calendar.getInstance();
        }
        // An online test's time must lie after the current time
        if (!presenter.isTimeBeforeNow(date, hourOfDay, minute) || test.getTestType() != TestMode.Online.getValue()) {
            time.set(Calendar.HOUR_OF_DAY, hourOfDay);
            time.set(Calendar.MINUTE, minute);
            listener.setTime(time);
            updateTimeText();
        } else {
            showToast(getString(R.string.online_test_time_should_after_current_time));
            showTimePicker();
        }
    }

    private void onSubmitClick(View v) {
        submitTest();
    }

    @SuppressLint("SetTextI18n")
    public void onUnlimitedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking stores -1 at once. Unchecking does not reset attempts; on the online paths
        // readAttempts parses the field during submitTest.
        if (isChecked) {
            // The toast is skipped only for an edited test that is already stored as unlimited.
            if (!isEdit || attempts != -1) {
                showToast(getString(R.string.uncheck_to_set_attempts_limit));
            }
            // readAttempts is skipped while the box is checked, so this non-numeric text is never
            // parsed.
            binding.etAttempts.setText(getString(R.string.unlimited));
            binding.etAttempts.setEnabled(false);
            attempts = -1;
        } else {
            // Unchecking unlimited shows a limit of 1; the stored count stays the floor when editing.
            binding.etAttempts.setText("" + 1);
            binding.etAttempts.setEnabled(true);
        }
    }

    private void onSmsCheckedChanged(CompoundButton compoundButton, boolean value) {
        // A toast shows only when SMS is turned off.
        if (!value) {
            showToast(getString(R.string.sms_will_not_be_sent));
        }
    }

    private void onCustomResultDateChanged(CompoundButton compoundButton, boolean value) {
        // The two result radios are kept exclusive by these handlers, each one unchecking the
        // other when it is chosen.
        if (value) {
            binding.layoutCustomResultDate.setVisibility(View.VISIBLE);
            binding.rbResultAtEndTime.setChecked(false);
        } else {
            binding.layoutCustomResultDate.setVisibility(View.GONE);
        }

    }

    /**
     * Tapping the label checks the radio, which runs onResultAtEndTimeChanged.
     */
    private void onResultAtEndTimeClick(View v) {
        binding.rbResultAtEndTime.setChecked(true);
    }

    private void onResultAtEndTimeChanged(CompoundButton compoundButton, boolean value) {
        if (value) {
            // Showing the result at end time requires an end time. Unchecking re-enters this
            // handler with false, which does nothing.
            if (endTime == null) {
                binding.rbResultAtEndTime.setChecked(false);
                showToast(getString(R.string.select_valid_date));
            } else {
                binding.rbCustomResultDate.setChecked(false);
                // Passes the endTime object itself; submitTest later sends a clone instead.
                listener.setResultDate(endTime);
            }
        }
    }

    /**
     * test must be non-null because its attempt count is read here. isEdit is unboxed by
     * putBoolean, so it must not be null.
     */
    public static TestTimingFragment newInstance(BatchBaseModel batchDetails, TestBaseModel test, Calendar date,
                                                 Calendar time, Calendar startTime, Calendar endTime, Calendar resultTime,
                                                 Boolean isEdit) {
        TestTimingFragment fragment = new TestTimingFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_batch_details", batchDetails);
        args.putParcelable("param_test", test);
        args.putSerializable("param_date", date);
        args.putSerializable("param_time", time);
        args.putSerializable("PARAM_START_TIME", startTime);
        args.putSerializable("PARAM_END_TIME", endTime);
        args.putSerializable("PARAM_RESULT_TIME", resultTime);
        // The stored attempt count is taken from the test. In edit mode readAttempts re-reads it
        // as the lowest limit it accepts.
        args.putLong("PARAM_NOA", test.getNumberOfAttempts());
        args.putBoolean("PARAM_IS_EDIT", isEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        // The presenter is null if onCreateView never ran, because injection happens there.
        if (presenter != null) {
            presenter.detachView();
        }
        listener = null;
        super.onDestroy();
    }

    public void submitTest() {
        // CLP_CMS and TB_CMS online tests are checked with start/end; every other test is checked
        // with date/time.
        if (test.getTestType() == TestMode.Online.getValue() &&
                (test.getOnlineTestType() == TestSource.CLP_CMS.getValue()
                        || test.getOnlineTestType() == TestSource.TB_CMS.getValue())) {
            // Completeness is judged by the labels still showing their placeholder strings. A
            // label changes only after its Calendar is set.
            if (binding.tvStartTime.getText().equals(getString(R.string.select_start_date_time)) ||
                    binding.tvEndTime.getText().equals(getString(R.string.select_end_date_time))) {
                showMessage(getString(R.string.select_start_end_date_time));
            } else {
                // Checks run in order: start not past, end not past, then start before end. For
                // example, a future start at 10:00 with a future end at 09:00 fails only the third
                // check.
                if (presenter.isBeforeNow(startTime)) {
                    showToast(getString(R.string.test_start_time_should_be_after_current_time));
                } else if (presenter.isBeforeNow(endTime)) {
                    showToast(getString(R.string.test_time_should_be_after_current_time));
                } else if (!presenter.isBefore(startTime, endTime)) {
                    showToast(getString(R.string.end_time_should_after_start_time));
                } else {
                    // With unlimited checked, attempts stays -1 from onUnlimitedChanged.
                    if (!binding.cbUnlimitedAttempts.isChecked() && !readAttempts()) {
                        return;
                    }

                    if (binding.swShowResult.isChecked()) {
                        // With results shown, one of the two radios must be chosen; otherwise a
                        // toast asks for a result date.
                        if (binding.rbResultAtEndTime.isChecked() || binding.rbCustomResultDate.isChecked()) {
                            if (binding.rbResultAtEndTime.isChecked()) {
                                // resultTime takes a copy of endTime, so a custom result date
                                // picked later leaves the end time as it is.
                                resultTime = (Calendar) endTime.clone();
                                listener.setResultDate(resultTime);
                            }
                            if (binding.rbCustomResultDate.isChecked()) {
                                // A custom result needs a picked resultTime that is not before
                                // endTime.
                                if (resultTime == null) {
                                    showToast(getString(R.string.select_result_date));
                                } else if (presenter.isBefore(resultTime, endTime)) {
                                    showToast(getString(R.string.result_date_after_end_date_msg));
                                } else {
                                    saveTestDetails();
                                }
                            } else {
                                saveTestDetails();
                            }
                        } else {
                            showToast(getString(R.string.select_result_date));
                        }
                    } else {
                        saveTestDetails();
                    }
                }
            }
        } else {
            // Completeness is again judged by the placeholder label text, so time is non-null
            // whenever this check passes.
            if (binding.tvDate.getText().equals(getString(R.string.select_date)) ||
                    binding.tvTime.getText().equals(getString(R.string.select_time))) {
                showMessage(getString(R.string.select_date_time));
            } else {
                // An online test's time must lie after the current time
                if (!presenter.isTimeBeforeNow(date, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)) ||
                        test.getTestType() != TestMode.Online.getValue()) {
                    if (binding.swShowResult.isChecked()) {
                        if (binding.rbResultAtEndTime.isChecked()) {
                            // On this path the result time is set on the test object from its
                            // stored end time, not through the listener.
                            test.setResultTime(test.getEndTime());
                        }
                    }
                    // An online (ProProfs) test's attempt limit is checked as for CMS tests.
                    if (test.getTestType() == TestMode.Online.getValue() && !binding.cbUnlimitedAttempts.isChecked()
                            && !readAttempts()) {
                        return;
                    }
                    saveTestDetails();
                } else {
                    showToast(getString(R.string.online_test_time_should_after_current_time));
                }
            }
        }
    }

    /** Reads a typed attempt limit into attempts; false (with its message) when it is refused. */
    public final boolean readAttempts() {
        // An empty field is refused with a message rather than parsed.
        if (TextUtils.isEmpty(binding.etAttempts.getText().toString())) {
            showMessage(getString(R.string.select_attempts));
            return false;
        }
        long attempts = Long.parseLong(binding.etAttempts.getText().toString());
        // Rejects 0 and negative numbers; see isValidAttempts.
        if (!isValidAttempts(attempts)) {
            showToast(getString(R.string.minimum_attempts_alert));
            return false;
        }
        if (isEdit) {
            // The floor is read from the arguments because this.attempts may already have been
            // overwritten, for example with -1 by onUnlimitedChanged. With a stored limit of 3,
            // typing 2 is refused and typing 5 is accepted.
            if (attempts < getArguments().getLong("PARAM_NOA")) {
                showToast(getString(R.string.minimum_attempts_message));
                return false;
            } else {
                this.attempts = attempts;
            }
        } else {
            this.attempts = attempts;
        }
        return true;
    }

    public final void saveTestDetails() {
        // In edit mode, a start or end whose time picker never opened is re-sent from the stored
        // value. The result choice is sent from test.getResultCheck, which the show-result switch
        // keeps in step.
        if (isEdit) {
            if (!endTimeSelected) {
                listener.setEndTime(endTime);
            }
            if (!startTimeSelected) {
                listener.setStartTime(startTime);
            }
            if (test.getResultCheck() == Answer.YES.getValue()) {
                listener.setResultCheck(Answer.YES.getValue());
                // Sends resultTime as it stands, which may be the clone made in submitTest or a
                // custom pick.
                listener.setResultDate(resultTime);
            } else {
                listener.setResultCheck(Answer.NO.getValue());
            }
        }
        // Sent on every save, so the host receives -1 for unlimited.
        listener.setAttempts(attempts);
        listener.setRankEnabled(binding.swShowResult.isChecked());
        // The result-SMS choice is written onto the test directly rather than through the
        // listener.
        test.setResultSMS(binding.swResultSms.isChecked() ? 1 : 0);
        listener.setSmsEnabled(binding.swSms.isChecked());
        // Called last, so the host has every value before saving.
        listener.saveTest();
    }

    // Accepts positive whole numbers only
    public static boolean isValidAttempts(long attempts) {
        // String.valueOf on a long never gives leading zeros, so this matches exactly the values
        // of 1 or more: 12 matches, while 0 and -1 fail. Case-insensitivity has no effect on
        // digits.
        Pattern pattern = Pattern.compile("[1-9][0-9]*", Pattern.CASE_INSENSITIVE);
        return pattern.matcher(String.valueOf(attempts)).matches();
    }

    @SuppressLint("SetTextI18n")
    public final void setupResultOptions(TestBaseModel test) {
        // The CLP_CMS and TB_CMS online sources get the result-date options; every other test only
        // toggles rank.
        final boolean isCmsTest = test.getTestType() == TestMode.Online.getValue() &&
                (test.getOnlineTestType() == TestSource.CLP_CMS.getValue()
                        || test.getOnlineTestType() == TestSource.TB_CMS.getValue());
        // The info text is hidden only for TB_CMS tests.
        binding.tvResultInfo.setVisibility(ExtensionsKt.toVisibleOrGone(!(test.getOnlineTestType() == TestSource.TB_CMS.getValue())));
        if (isCmsTest) {
            binding.swShowResult.setText(getString(R.string.fragment_test_timings_sw_test_result_text));
            binding.tvResultInfo.setText(R.string.result_combination_msg);
        } else {
            binding.swShowResult.setText(R.string.show_rank);
            binding.tvResultInfo.setText(R.string.push_toggle_to_give_rank);
        }
        int resultCheck = test.getResultCheck();
        // resultCheck 0 means results off, with result SMS unchecked and locked. 1 means results
        // on. Any other value leaves the switches as laid out.
        if (resultCheck == 0) {
            binding.swShowResult.setChecked(false);
            binding.swResultSms.setChecked(false);
            binding.swResultSms.setEnabled(false);
        } else if (resultCheck == 1) {
            binding.swShowResult.setChecked(true);
            binding.swResultSms.setEnabled(true);
            if (isCmsTest) {
                binding.layoutResultOptions.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(test.getResultTime())) {
                    // The stored result time is compared with the stored end time as strings,
                    // ignoring case. When they are equal, the end-time radio is chosen. This runs
                    // before the radio listeners are attached, so no result date is sent yet.
                    if (test.getResultTime().equalsIgnoreCase(test.getEndTime())) {
                        binding.rbResultAtEndTime.setChecked(true);
                    } else {
                        binding.rbCustomResultDate.setChecked(true);
                        binding.layoutCustomResultDate.setVisibility(View.VISIBLE);
                        if (resultTime != null) {
                            binding.tvResultTime.setText(presenter.formatDisplayDateTime(resultTime));
                        }
                    }
                }
            }
            binding.swResultSms.setChecked(test.getResultSMS() == Answer.YES.getValue());
        }
        // Turning results on enables and checks result SMS, and for CMS tests shows the result
        // options. Turning them off clears and locks result SMS and hides the options. Each change
        // is recorded on the test for saveTestDetails.
        binding.swShowResult.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if (checked) {
                    binding.swResultSms.setEnabled(true);
                    binding.swResultSms.setChecked(true);
                    if (isCmsTest) {
                        binding.layoutResultOptions.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(test.getResultTime())) {
                            // With no stored result time, this defaults to end time. If there is
                            // no end time yet, onResultAtEndTimeChanged unchecks it again.
                            binding.rbResultAtEndTime.setChecked(true);
                        } else {
                            // A stored result time always selects the custom radio here, even when
                            // it equals the end time, unlike the initial setup above.
                            binding.rbCustomResultDate.setChecked(true);
                            binding.layoutCustomResultDate.setVisibility(View.VISIBLE);
                            if (resultTime != null) {
                                binding.tvResultTime.setText(presenter.formatDisplayDateTime(resultTime));
                            }
                        }
                    }
                    // saveTestDetails reads this value to decide between sending the result date
                    // and sending NO.
                    test.setResultCheck(1);
                } else {
                    binding.swResultSms.setChecked(false);
                    binding.swResultSms.setEnabled(false);
                    test.setResultCheck(0);
                    binding.layoutResultOptions.setVisibility(View.GONE);
                }

            }
        });
        // Tapping either label checks its radio, so the change handlers keep the pair exclusive.
        binding.tvResultAtEndTime.setOnClickListener(view -> onResultAtEndTimeClick(view));
        binding.rbResultAtEndTime.setOnCheckedChangeListener((compoundButton, value) -> onResultAtEndTimeChanged(compoundButton, value));
        binding.tvCustomResultDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.rbCustomResultDate.setChecked(true);
            }
        });
        binding.rbCustomResultDate.setOnCheckedChangeListener((compoundButton, value) -> onCustomResultDateChanged(compoundButton, value));
    }
}
