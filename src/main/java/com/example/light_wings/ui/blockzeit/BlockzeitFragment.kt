/*
 * Drives a screen where the user enters start and end counter values, asks for a block time
 * calculation or a swap, and switches altitude sensing on or off. All parsing, saving and sensing
 * happen in BlockzeitViewModel; the fragment only forwards input and renders the view model's
 * LiveData. Switching sensing on runs a permission chain: checkAndRequestPermissions asks only for
 * missing permissions, and both its direct path and the launcher callback end in
 * startServiceIfPermitted. Any refusal falls back to showPermissionRationaleOrRedirectToSettings,
 * whose Snackbar action can restart the chain. The text fields and uiState feed each other, and
 * the activity stays locked to portrait while the view exists.
 */
package com.example.light_wings.ui.blockzeit

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.example.light_wings.R
import com.example.light_wings.databinding.FragmentBlockzeitBinding
import com.google.android.material.snackbar.Snackbar

class BlockzeitFragment : Fragment() {

    private var _binding: FragmentBlockzeitBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window hits the
     * null and throws.
     */
    private val binding get() = _binding!!

    private val viewModel: BlockzeitViewModel by viewModels()

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices ask
     * for coarse location alone.
     */
    private val requiredPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS
        )
    } else {
        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * Registered in a property initializer so registration happens while the fragment is being
     * created, which the Activity Result API requires. The result map holds only the permissions
     * that were actually requested, which are the missing ones.
     */
    private val requestMultiplePermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissionsResult ->
            var allPermissionsGranted = true
            permissionsResult.forEach { (permission, isGranted) ->
                Log.d("PermissionsLauncher", "Permission: $permission, Granted: $isGranted")
                if (!isGranted) {
                    allPermissionsGranted = false
                    Log.w("PermissionsLauncher", "Permission not granted: $permission")
                    // Each denied permission gets its own toast, so refusing both gives two toasts
                    // followed by the Snackbar or the settings dialog.
                    if (permission == Manifest.permission.ACCESS_COARSE_LOCATION) {
                        showToast(getString(R.string.permission_denied_location))
                    } else if (permission == Manifest.permission.POST_NOTIFICATIONS) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            showToast(getString(R.string.permission_denied_notifications))
                        }
                    }
                }
            }

            if (allPermissionsGranted) {
                Log.d("PermissionsLauncher", "All required permissions granted.")
                // startServiceIfPermitted re-checks the full required list rather than trusting
                // this partial result.
                startServiceIfPermitted()
            } else {
                Log.w("PermissionsLauncher", "Not all permissions were granted.")
                showPermissionRationaleOrRedirectToSettings()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Locks the host activity to portrait; onDestroyView restores the unspecified orientation.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        _binding = FragmentBlockzeitBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        observeViewModel()
    }

    private fun setupUI() {
        binding.togglePressureButton.setOnClickListener {
            Log.d("FragmentSetupUI", "togglePressureButton geklickt. isPressureServiceActive: ${viewModel.isPressureServiceActive.value}")
            // A null value, meaning nothing has been emitted yet, counts as inactive, so the click
            // takes the permission path.
            if (viewModel.isPressureServiceActive.value == true) {
                viewModel.stopAltitudeSensing()
            } else {
                checkAndRequestPermissions()
            }
        }

        binding.okayButton.setOnClickListener {
            val startCounterText = binding.startCounterEditText.text.toString()
            val endCounterText = binding.endCounterEditText.text.toString()
            // The raw text goes to the view model, which parses and validates it and reports
            // problems through status.
            viewModel.calculateAndSaveBlockzeit(startCounterText, endCounterText)
        }

        binding.swapaddButton.setOnClickListener {
            val startCounterText = binding.startCounterEditText.text.toString()
            val endCounterText = binding.endCounterEditText.text.toString()
            viewModel.swapAndSaveValues(startCounterText, endCounterText)
        }

        // Every edit is pushed to the view model. The uiState observer then finds matching text
        // and skips setText, which stops a write-back loop.
        binding.startCounterEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.onStartCounterChanged(s.toString())
            }
        })
        binding.endCounterEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.onEndCounterChanged(s.toString())
            }
        })
    }

    private fun checkAndRequestPermissions() {
        // Keeps only permissions not yet granted. For example, if location is granted and
        // notifications are not on API 33, only POST_NOTIFICATIONS is requested.
        val permissionsToRequest = requiredPermissions.filter {
            ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }

        if (permissionsToRequest.isNotEmpty()) {
            Log.d("PermissionsCheck", "Requesting permissions: $permissionsToRequest")
            requestMultiplePermissionsLauncher.launch(permissionsToRequest.toTypedArray())
        } else {
            Log.d("PermissionsCheck", "All permissions already granted.")
            // Nothing is missing, so no system dialog is needed and sensing can start at once.
            startServiceIfPermitted()
        }
    }

    private fun startServiceIfPermitted() {
        val allGranted = requiredPermissions.all {
            ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
        }
        if (allGranted) {
            Log.d("FragmentService", "Proceeding to start altitude sensing service.")
            viewModel.startAltitudeSensing()
        } else {
            Log.w("FragmentService", "Cannot start service, not all permissions are granted.")
            showToast(getString(R.string.permissions_needed_for_service))
            // Passing true forces the settings dialog even when the system would still allow a
            // rationale, because the request has already been answered.
            showPermissionRationaleOrRedirectToSettings(true)
        }
    }

    private fun showPermissionRationaleOrRedirectToSettings(forceRedirectMessage: Boolean = false) {
        // A permission that is not granted and needs no rationale is treated as permanently
        // denied. For example, location refused with "don't ask again" makes this true and leads
        // to the settings dialog.
        val permanentlyDenied = requiredPermissions.any {
            !shouldShowRequestPermissionRationale(it) && ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }
        Log.d("PermissionsRationale", "showPermissionRationaleOrRedirectToSettings: permanentlyDenied = $permanentlyDenied, forceRedirectMessage = $forceRedirectMessage")

        if (permanentlyDenied || forceRedirectMessage) {
            Log.d("PermissionsRationale", "Showing redirect to settings dialog because permanentlyDenied=$permanentlyDenied or forceRedirectMessage=$forceRedirectMessage")
            AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.permission_required_title))
                .setMessage(getString(R.string.permission_redirect_settings_message))
                .setPositiveButton(getString(R.string.settings)) { _, _ ->
                    Log.d("PermissionsRationale", "Redirecting to app settings.")
                    // Opens this app's details page in system settings. The result is not
                    // observed, so after granting there the user must tap the toggle again.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.fromParts("package", requireActivity().packageName, null)
                    }
                    startActivity(intent)
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    Log.d("PermissionsRationale", "User cancelled redirect to settings dialog.")
                    dialog.dismiss()
                }
                .show()
        } else {
            Log.d("PermissionsRationale", "Showing rationale Snackbar because permission was not permanently denied and not forcing redirect.")
            Snackbar.make(
                binding.root,
                getString(R.string.permissions_needed_rationale),
                Snackbar.LENGTH_LONG
            ).setAction(getString(R.string.grant)) {
                Log.d("PermissionsRationale", "User clicked GRANT on Snackbar. Re-requesting permissions.")
                // Restarts the chain, which requests only whatever is still missing.
                checkAndRequestPermissions()
            }.show()
        }
    }

    private fun observeViewModel() {
        // Observers are bound to viewLifecycleOwner, so they stop before _binding is cleared in
        // onDestroyView.
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            if (binding.startCounterEditText.text.toString() != state.startCounter) {
                // setText fires the TextWatcher, and so onStartCounterChanged. Skipping equal text
                // prevents that echo and keeps the cursor where the user left it.
                binding.startCounterEditText.setText(state.startCounter)
            }
            if (binding.endCounterEditText.text.toString() != state.endCounter) {
                binding.endCounterEditText.setText(state.endCounter)
            }

            binding.elapsedTimeTextView.text = state.elapsedTime
            binding.startTimeTextView.text = state.startTime
            binding.landingTimeTextView.text = state.landingTime
            binding.dateTextView.text = state.logDate

            // The status is either the name of a toast string resource without its "toast_" prefix or a literal message
            state.status?.let {
                 try {
                    // Looks up the R.string field by name through reflection: a status "foo"
                    // resolves to R.string.toast_foo. A missing field throws and drops into the
                    // catch, which shows the raw text. Every emission with a non-null status
                    // toasts again, including the value LiveData redelivers when a new view
                    // observes.
                    val resId = R.string::class.java.getField("toast_$it").getInt(null)
                    showToast(getString(resId))
                } catch (e: Exception) {
                    showToast(it) 
                    Log.e("BlockzeitFragment", "Error finding string resource for validationError: $it or it's a direct message.", e)
                }
            }
        }

        viewModel.isPressureServiceActive.observe(viewLifecycleOwner) { isListening ->
            Log.d("FragmentObserver", "isPressureServiceActive changed: $isListening")
            // The label follows the service state, so the button text always names the action the
            // next click performs.
            binding.togglePressureButton.text = if (isListening) {
                getString(R.string.stop_pressure_measurement)
            } else {
                getString(R.string.start_pressure_measurement)
            }
        }

        viewModel.currentAltitude.observe(viewLifecycleOwner) { altitude ->
            if (altitude != null) {
                // The format string receives the altitude value. A null altitude means no reading,
                // which shows a fixed text instead.
                binding.pressureTextView.text = getString(R.string.current_altitude_format, altitude)
            } else {
                binding.pressureTextView.text = getString(R.string.current_altitude_not_available)
            }
        }

        viewModel.landingsCount.observe(viewLifecycleOwner) { count ->
            Log.d("FragmentObserver", "LandingsCount changed: $count")
            // Updated on every emission of landingsCount, with the count inserted into the format
            // string.
            binding.landingsCountTextView.text = getString(R.string.landings_count_format, count)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets the activity rotate freely again once this view is gone; it runs before _binding is
        // released.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // Drops the reference to the view hierarchy so it can be collected while the fragment
        // instance itself may live on.
        _binding = null
        Log.d("FragmentLifecycle", "onDestroyView called, _binding set to null.")
    }

     private fun showToast(message: String) {
        // requireContext throws if the fragment is detached, so this must run while it is
        // attached.
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        Log.d("FragmentToast", "Showing toast: $message")
    }
}
