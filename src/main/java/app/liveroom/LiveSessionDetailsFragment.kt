package app.liveroom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.extensions.makeVisible
import app.extensions.setGone
import app.livesession.databinding.LiveSessionBinding
import app.livesession.viewmodel.LiveSessionViewModel
import co.rios.vmkev.R
import com.bumptech.glide.Glide

/**
 * Shows the live course details and the trial session call to action.
 * */

class LiveSessionDetailsFragment : Fragment() {

    companion object Factory {
        fun create() = LiveSessionDetailsFragment()
    }

    private lateinit var viewModel: LiveSessionViewModel
    /**
     * Holds the binding only while a view exists; `binding` throws if read while this is null.
     */
    private var _binding: LiveSessionBinding? = null
    private val binding
        get() = _binding!!

    /**
     * Called when the fragment is first created. Initializes the ViewModel to be shared with the
     * parent activity.
     *
     * @param savedInstanceState Bundle containing the previous state of the fragment, if any.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this fragment shares one view model instance with its parent
        // activity and survives its own recreation.
        viewModel = ViewModelProvider(requireActivity()).get(LiveSessionViewModel::class.java)
    }

    /**
     * Inflates the layout for this fragment and returns the root view. Binds click listeners to
     * UI elements before returning the view.
     *
     * @param inflater LayoutInflater to inflate the layout.
     * @param container ViewGroup container that the fragment's UI should be attached to.
     * @param savedInstanceState Bundle containing the previous state of the fragment, if any.
     *
     * @return The root view of the fragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = LiveSessionBinding.inflate(inflater, container, false)
        // Must follow the inflate above, since the `binding` getter throws before `_binding` is
        // set.
        bindClickListeners()
        return binding.root
    }

    /**
     * Called after the fragment's view has been created. Starts observing the course details and
     * banner visibility state.
     *
     * @param view The root view of the fragment.
     * @param savedInstanceState Bundle containing the previous state of the fragment, if any.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observers use viewLifecycleOwner, so updates stop once the view is destroyed and
        // never reach a stale binding.
        observeCourseDetails()
        observeBannerVisibility()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun bindClickListeners() {
        binding.tvSessionTrialCta.setOnClickListener {
            viewModel.logEvent("@@TrialCourseLiveClass")
            // The event is always logged, but the loading state changes only while the fragment is
            // still attached.
            if (isAdded) {
                viewModel.updateLoadingState(false)
            }
        }

        binding.tvCourseDetailsCta.setOnClickListener {
            // postValue delivers on the main thread, and if it is posted again before delivery,
            // only the last value arrives.
            viewModel.courseDetailsLiveData().postValue(viewModel.courseDetails())
        }
    }

    /**
     * Observes the banner visibility flag. Unless the banner is hidden, a true value hides the
     * trial call to action and gives the header a plain white background, a false value shows
     * them again with the rounded header background.
     */
    private fun observeBannerVisibility() {
        viewModel.bannerVisibility.observe(viewLifecycleOwner) {
            if (!isAdded) return@observe

            // While the banner is hidden, flag changes leave these views in whatever state they
            // already have.
            if (!viewModel.isBannerHidden()) {
                if (it) {
                    binding.tvSessionTrialCta.visibility = View.GONE
                    binding.ivLessOnTheGo.visibility = View.GONE
                    binding.tvSessionCourseType.visibility = View.GONE
                    // Zero removes the rounded drawable set by the other branch before the plain
                    // colour is applied.
                    binding.rlCourseHeader.setBackgroundResource(0)
                    binding.rlCourseHeader.setBackgroundColor(
                        resources.getColor(
                            R.color.white,
                        ),
                    )
                } else {
                    binding.tvSessionTrialCta.visibility = View.VISIBLE
                    binding.ivLessOnTheGo.visibility = View.VISIBLE
                    binding.tvSessionCourseType.visibility = View.VISIBLE
                    // Setting the drawable replaces the white colour from the other branch.
                    binding.rlCourseHeader.setBackgroundResource(R.drawable.less_rounded_corners)
                }
            }
        }
    }

    /**
     * Observes the live session course details LiveData and updates the UI with course information
     * such as name, description, and images related to the course details and resources.
     * The UI is updated only when the course details are available.
     */
    private fun observeCourseDetails() {
        viewModel.courseDetailsResponse.observe(viewLifecycleOwner) { details ->
            viewModel.setCourse(details.data.course)

            binding.tvCourseName.text = viewModel.courseDetails()?.details?.name
            binding.tvCourseDescription.text = viewModel.courseDetails()?.details?.description
            Glide.with(this)
                .load(viewModel.courseDetails()?.details?.imageUrl)
                .placeholder(R.drawable.ic_default_placeholder_course)
                .into(binding.ivCourseImage)

            // Unlike the course and resource images, this load sets no placeholder.
            Glide.with(this)
                .load(viewModel.courseDetails()?.durationText?.iconUrl)
                .into(binding.ivDurationIcon)
            binding.tvDurationHeading.text = viewModel.courseDetails()?.durationText?.heading
            binding.tvDurationSubHeading.text = viewModel.courseDetails()?.durationText?.subHeading

            Glide.with(this)
                .load(viewModel.courseDetails()?.resourseDataText?.iconUrl)
                .placeholder(R.drawable.ic_default_placeholder_course)
                .into(binding.ivResourceIcon)
            binding.tvResourceHeading.text = viewModel.courseDetails()?.resourseDataText?.heading
            binding.tvResourceSubHeading.text = viewModel.courseDetails()?.resourseDataText?.subHeading

            // The offer section is only shown when the course carries a coupon emblem
            if (viewModel.courseDetails()?.metaData?.couponEmblem != null) {
                Glide.with(this)
                    .load(viewModel.courseDetails()?.metaData?.couponEmblem?.iconUrl)
                    .into(binding.ivCouponIcon)
                binding.tvCouponText.text = viewModel.courseDetails()?.metaData?.couponEmblem?.text
                binding.offerGroup.makeVisible()
            } else {
                binding.offerGroup.setGone()
            }
        }
    }
}
