/*
 * Lets the user pick students from one batch and passes the picked students to the host. The host
 * is the Context the fragment is attached to, and it must implement StudentSelectionListener.
 * During onCreateView, injectDependencies injects the presenter, attaches this view and asks the
 * presenter for the students of the batch code given to newInstance. The result arrives in
 * showStudentList, which places a new MultiItemSelectorFragment child and fills it once it is
 * ready, ticking students that the host preselects. Pressing submit sends the ticked students to
 * the listener.
 */
package studentselection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import co.classplus.app.data.model.base.StudentBaseModel;
import co.classplus.app.data.model.studentlist.StudentListModel;
import co.classplus.app.ui.base.Selectable;
import co.classplus.app.ui.common.utils.multiitemselector.MultiItemSelectorFragment;
import co.rios.vmkev.R;

import base.BaseFragment;

import java.util.ArrayList;

import javax.inject.Inject;

import databinding.FragmentBatchStudentsBinding;

public class BatchStudentsFragment extends BaseFragment implements BatchStudentsView {
    public static final String TAG = BatchStudentsFragment.class.getSimpleName();
    public FragmentBatchStudentsBinding binding;

    public interface StudentSelectionListener {
        void onStudentsSelected(ArrayList<StudentBaseModel> selectedStudents);

        /** Whether a student is ticked when the list opens: none, unless the host says so. */
        default boolean isPreselected(StudentBaseModel student) {
            return false;
        }
    }

    @Inject
    public BatchStudentsPresenter<BatchStudentsView> presenter;

    public MultiItemSelectorFragment selectorFragment;
    /**
     * Set in onAttach and cleared in onDetach and onDestroy; populateSelector and
     * proceedWithSelection both call it.
     */
    public StudentSelectionListener listener;

    private void populateSelector(StudentListModel.StudentList studentList) {
        // Each student's selected flag is overwritten with the host's answer, so any flag already
        // on the loaded list does not survive.
        for (StudentBaseModel student : studentList.getStudents()) student.setSelected(listener.isPreselected(student));
        // The raw cast passes the student list as the selector's item list. getSelectedStudents
        // later casts each ticked item back to StudentBaseModel.
        selectorFragment.setItems((ArrayList) studentList.getStudents());
        selectorFragment.refreshItems();
    }

    public static BatchStudentsFragment newInstance(String batchCode) {

        BatchStudentsFragment batchStudentsFragment = new BatchStudentsFragment();
        Bundle bundle = new Bundle();
        // fetchStudents reads the batch code back under this same key, so the two keys must match.
        bundle.putString("PARAM_BATCH_CODE", batchCode);
        batchStudentsFragment.setArguments(bundle);
        return batchStudentsFragment;
    }

    /**
     * Runs when the selector's submit button is pressed. With no student ticked it shows a toast
     * instead of calling the listener.
     */
    private void proceedWithSelection() {
        // A null item list counts the same as no ticked student and gives the toast.
        if (selectorFragment.getItems() != null && getSelectedStudents(selectorFragment.getItems()).size() > 0) {
            listener.onStudentsSelected(getSelectedStudents(selectorFragment.getItems()));
        } else {
            showToast(getString(R.string.select_at_least_one_student_double_exclamation));
        }
    }

    @Override
    public void showProgress() {
        binding.layoutProgress.progressBar.setVisibility(View.VISIBLE);
        // Shows both this fragment's progress bar and the base class's loading state; hideProgress
        // undoes both.
        showLoadingState();
    }

    @Override
    public void fetchStudents(View view) {
        // Works only when the fragment was made through newInstance, since otherwise getArguments
        // has no batch code.
        presenter.fetchBatchStudents(getArguments().getString("PARAM_BATCH_CODE"));
    }

    @Override
    public void showStudentList(StudentListModel.StudentList studentList) {
        showSelectorFragment();
        // The selector's views are not ready yet, so the list is filled in later
        selectorFragment.runWhenReady(() -> populateSelector(studentList));
    }

    @Override
    public void hideProgress() {
        binding.layoutProgress.progressBar.setVisibility(View.GONE);
        hideLoadingState();
    }

    public final ArrayList<StudentBaseModel> getSelectedStudents(ArrayList<Selectable> selectables) {
        ArrayList<StudentBaseModel> studentBaseModels = new ArrayList<>();

        // Keeps the selector's order and skips unticked items. An empty input gives an empty list.
        for (Selectable selectable: selectables) {
            if (selectable.isSelected()) {
                studentBaseModels.add((StudentBaseModel) selectable);
            }
        }
        return studentBaseModels;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof StudentSelectionListener) {
            listener = (StudentSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()+" must implement OnFragmentInteractionListener");
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentBatchStudentsBinding.inflate(inflater, container, false);
        injectDependencies(binding.getRoot());
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        listener = null;
        // Pairs with the attachView call in injectDependencies.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public final void injectDependencies(@NonNull View view) {
        // Injection must come first so the presenter exists. attachView must come before
        // fetchStudents so the presenter has a view to send the student list to.
        getActivityComponent().inject(this);
        presenter.attachView(this);
        setUpLayout((ViewGroup) view);
        fetchStudents(view);
    }

    /**
     * Each call builds a new selector with an empty list, in place of any earlier one; the real
     * items arrive later through populateSelector. The submit listener is set before the selector
     * is added.
     */
    public final void showSelectorFragment() {

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        selectorFragment = MultiItemSelectorFragment.newInstance(new ArrayList<>(), getString(R.string.save_and_continue), true);
        selectorFragment.setOnSubmitListener(() -> proceedWithSelection());
        fragmentTransaction.replace(R.id.frame_layout, selectorFragment, MultiItemSelectorFragment.TAG);
        // commit schedules the transaction instead of running it at once, which is why
        // showStudentList waits for the selector to be ready before filling it.
        fragmentTransaction.commit();
    }
}
