/*
 * Fetches NOTAM lists on demand and publishes the outcome through three LiveData streams: a
 * status, the item list and an optional error message. Both public fetch methods pass a suspending
 * request lambda to performNotamFetch. That method runs it in viewModelScope, resets the streams
 * to LOADING, no message and an empty list, and then sets exactly one of DONE, EMPTY or ERROR. The
 * ICAO path can also set ERROR directly, without starting any request. clearErrorMessage lets the
 * UI drop the message after showing it.
 */
package com.example.light_wings.ui.notam

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.light_wings.data.repository.NotamRepository
import kotlinx.coroutines.launch
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.util.Locale

class NotamViewModel : ViewModel() {

    private val repository = NotamRepository()

    private val _status = MutableLiveData<NotamApiStatus>()
    val status: LiveData<NotamApiStatus> get() = _status

    private val _notams = MutableLiveData<List<NotamItem>>()
    val notams: LiveData<List<NotamItem>> get() = _notams

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> get() = _errorMessage

    /**
     * Sucht NOTAMs für einen bestimmten ICAO-Code.
     */
    fun fetchNotamsByIcao(icaoCode: String) {
        // Input such as "ED" (length 2) or "EDVKX" (length 5) stops here. A whitespace-only code
        // like "   " is also rejected by isBlank even though its length is 3. No request starts,
        // and any earlier list is cleared.
        if (icaoCode.isBlank() || icaoCode.length !in 3..4) {
            _status.value = NotamApiStatus.ERROR
            _errorMessage.value = "Bitte gib einen gültigen ICAO-Code ein (3-4 Zeichen)."
            _notams.value = emptyList()
            return
        }
        Log.d("NotamViewModel", "Starte ICAO-Abfrage für: $icaoCode")
        performNotamFetch("ICAO: $icaoCode") {
            // Locale.ROOT upper-casing turns "edvk" into "EDVK" regardless of the device language.
            repository.getNotamsForIcao(icaoCode.toUpperCase(Locale.ROOT))
        }
    }

    /**
     * Sucht NOTAMs im Umkreis des EDVK Flugplatzes.
     * Koordinaten für EDVK:
     * Latitude: 51.4066
     * Longitude: 9.37722
     */
    fun fetchNotamsForEdvkRadius() {
        Log.d("NotamViewModel", "Starte Umkreissuche für EDVK (Radius: 30NM)")
        performNotamFetch("Umfeld EDVK (30NM)") {
            repository.getNotamsForRadius(lat = 51.4066, lon = 9.37722, dist = 30) // 30 Nautische Meilen
        }
    }


    /**
     * queryDescription only labels log lines and user-facing messages. apiRequest is invoked once,
     * inside the launched coroutine.
     */
    private fun performNotamFetch(queryDescription: String, apiRequest: suspend () -> Response<NotamResponse>) {
        viewModelScope.launch {
            // These values are reset before the request so observers stop showing the previous
            // query's list or error while the new one loads.
            _status.value = NotamApiStatus.LOADING
            _errorMessage.value = null
            _notams.value = emptyList()

            try {
                Log.d("NotamViewModel", "API-Anfrage für '$queryDescription' wird ausgeführt...")
                val response = apiRequest()

                if (response.isSuccessful) {
                    val notamResponse = response.body()
                    // A null body, null items and an empty items list all lead to EMPTY with an
                    // explanatory message, not to ERROR.
                    if (notamResponse?.items?.isNotEmpty() == true) {
                        _notams.value = notamResponse.items ?: emptyList()
                        _status.value = NotamApiStatus.DONE
                        Log.d("NotamViewModel", "${_notams.value?.size ?: 0} NOTAMs für '$queryDescription' erfolgreich geladen.")
                    } else {
                        _notams.value = emptyList()
                        _status.value = NotamApiStatus.EMPTY
                        _errorMessage.value = "Keine NOTAMs für '$queryDescription' gefunden."
                        Log.d("NotamViewModel", "Keine NOTAMs (Response Body null, items null oder items leer) für '$queryDescription'. Antwortcode: ${response.code()}")
                    }
                } else {
                    // For non-2xx responses the server's error body text is appended to the
                    // message, or a fallback text is used if none is available.
                    val errorBody = response.errorBody()?.string() ?: "Keine Fehlerdetails vom Server"
                    _notams.value = emptyList()
                    _status.value = NotamApiStatus.ERROR
                    _errorMessage.value = "Fehler bei Abfrage für '$queryDescription': ${response.code()} (${response.message()}). Details: $errorBody"
                    Log.e("NotamViewModel", "API Fehler für '$queryDescription': Code ${response.code()}, Message: ${response.message()}, Body: $errorBody")
                }
            } catch (e: HttpException) {
                _notams.value = emptyList()
                _status.value = NotamApiStatus.ERROR
                _errorMessage.value = "Netzwerkfehler (HTTP) für '$queryDescription': ${e.code()} - ${e.message()}"
                Log.e("NotamViewModel", "HttpException für '$queryDescription'", e)
            } catch (e: IOException) {
                _notams.value = emptyList()
                _status.value = NotamApiStatus.ERROR
                _errorMessage.value = "Netzwerkproblem für '$queryDescription'. Bitte Internetverbindung prüfen. (${e.localizedMessage})"
                Log.e("NotamViewModel", "IOException für '$queryDescription'", e)
            } catch (e: Exception) {
                _notams.value = emptyList()
                _status.value = NotamApiStatus.ERROR
                _errorMessage.value = "Ein unerwarteter Fehler ist bei der Abfrage für '$queryDescription' aufgetreten: ${e.localizedMessage}"
                Log.e("NotamViewModel", "Generische Exception für '$queryDescription'", e)
            }
        }
    }

    /**
     * Only the message is cleared; the status and the list keep their current values.
     */
    fun clearErrorMessage() {
        _errorMessage.value = null
    }
}
