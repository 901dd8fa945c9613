/*
 * Lets the user load NOTAMs either for a typed ICAO code or through fetchNotamsForEdvkRadius, and
 * shows a result list, a loading spinner or a status message. onViewCreated sets up the list, then
 * the two buttons, then three LiveData observers. The buttons only call into the view model. Its
 * status, notams and errorMessage streams then decide which views are visible. Each of the three
 * observers changes visibility, so the one that fires last decides what is shown.
 */
package com.example.light_wings.ui.notam

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.light_wings.databinding.FragmentNotamBinding

class NotamFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FragmentNotamBinding? = null
    private val binding get() = _binding!!
    /**
     * viewModels() scopes the view model to this fragment, so it outlives view recreation, and new
     * observers get the last LiveData values again.
     */
    private val viewModel: NotamViewModel by viewModels()
    private lateinit var notamAdapter: NotamAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentNotamBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupClickListeners()
        observeViewModel()
    }

    private fun setupRecyclerView() {
        // A click only logs the item id and the first 100 characters of its text, with "..."
        // always appended, so a 250-character text logs 100 characters plus the dots.
        notamAdapter = NotamAdapter { notamItem ->
            val properties = notamItem.properties
            val notamText = properties?.coreNOTAMData?.notam?.text
            // Zeige eine Vorschau des Textes im Log
            val textPreview = notamText?.take(100) ?: "Kein Text verfügbar"
            Log.d("NotamFragment", "NOTAM geklickt: ID = ${notamItem.id}, Vorschau = '$textPreview...'")
        }
        binding.notamRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = notamAdapter
        }
    }

    private fun setupClickListeners() {
        binding.fetchNotamButton.setOnClickListener {
            hideKeyboard()
            // Trimming and upper-casing turn " abcd " into "ABCD" before the blank check;
            // whitespace-only input counts as blank and gets the error label.
            val icao = binding.icaoEditText.text.toString().trim().uppercase()
            if (icao.isNotBlank()) {
                binding.icaoEditText.error = null // Vorheriges Fehlerlabel entfernen
                viewModel.fetchNotamsByIcao(icao)
            } else {
                binding.icaoEditText.error = "ICAO-Code erforderlich"
            }
        }

        binding.fetchEdvkRadiusButton.setOnClickListener {
            hideKeyboard()
            binding.icaoEditText.text?.clear() // Löscht den Text, der `Editable?` sein kann
            binding.icaoEditText.error = null // Stellt sicher, dass kein alter Fehler angezeigt wird
            viewModel.fetchNotamsForEdvkRadius()
        }
    }

    private fun observeViewModel() {
        viewModel.status.observe(viewLifecycleOwner) { status ->
            Log.d("NotamFragment", "Status aktualisiert: $status")
            // LOADING shows the spinner, ERROR or EMPTY the status text, and DONE the list. The
            // list shows only if the notams value already holds items when the status changes.
            binding.loadingProgressBar.visibility = if (status == NotamApiStatus.LOADING) View.VISIBLE else View.GONE
            binding.notamRecyclerView.visibility = if (status == NotamApiStatus.DONE && (viewModel.notams.value?.isNotEmpty() == true)) View.VISIBLE else View.GONE
            binding.statusTextView.visibility = if (status == NotamApiStatus.ERROR || status == NotamApiStatus.EMPTY) View.VISIBLE else View.GONE
        }

        viewModel.notams.observe(viewLifecycleOwner) { notamsList ->
            Log.d("NotamFragment", "${notamsList?.size ?: 0} NOTAMs erhalten.")
            notamAdapter.submitList(notamsList) {
                // Dieser Callback wird ausgeführt, nachdem die Liste im RecyclerView aktualisiert wurde.
            }

            // Wenn die Liste nach dem Laden leer ist UND kein Fehler vorliegt, aber der Status nicht EMPTY ist (sollte vom VM gehandhabt werden)
            if (viewModel.status.value == NotamApiStatus.DONE && (notamsList.isNullOrEmpty())) {
                Log.w("NotamFragment", "Status ist DONE, aber notamsList ist leer. ViewModel sollte EMPTY setzen.")
            } else if (viewModel.status.value == NotamApiStatus.DONE && notamsList.isNotEmpty()) {
                // Covers the case where the list arrives after the status is already DONE, which
                // the status observer alone would leave hidden.
                binding.notamRecyclerView.visibility = View.VISIBLE
                binding.statusTextView.visibility = View.GONE
            }
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) { message ->
            Log.d("NotamFragment", "Fehlermeldung aktualisiert: '$message'")
            // Text is replaced only in ERROR or EMPTY. A null message in those states keeps the
            // old text and visibility, and any other status hides the status text.
            if (message != null && (viewModel.status.value == NotamApiStatus.ERROR || viewModel.status.value == NotamApiStatus.EMPTY)) {
                binding.statusTextView.text = message
                binding.statusTextView.visibility = View.VISIBLE
            } else if (viewModel.status.value != NotamApiStatus.ERROR && viewModel.status.value != NotamApiStatus.EMPTY) {
                binding.statusTextView.visibility = View.GONE
            }
        }
    }

    private fun hideKeyboard() {
        // Both lookups tolerate a detached fragment; with no activity, nothing is hidden.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        val currentFocusedView = activity?.currentFocus
        if (currentFocusedView != null) {
            imm?.hideSoftInputFromWindow(currentFocusedView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } else {
            imm?.hideSoftInputFromWindow(binding.root.windowToken, 0) // Alternative, falls kein View fokussiert ist
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is a fragment field that outlives the view, so it is detached from the
        // RecyclerView before the binding is dropped.
        binding.notamRecyclerView.adapter = null
        _binding = null
        Log.d("NotamFragment", "onDestroyView aufgerufen und Binding genullt.")
    }
}
