/*
 * Shows a scrollable text report for one incident. onCreate copies the title, acreage, timestamps
 * and measurement method from the launching intent, along with the required "irwinID" extra, then
 * calls getData. getData downloads a pipe-delimited text file and scans it for every line whose
 * first field equals irwinID. Each matching line is formatted into one long string and written to
 * the text view. The refresh handler repeats the same request on the one lazily created Volley
 * queue, and onDestroy stops that queue.
 */
package com.ixtara.wildfire

import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

class WFIGSDetailsActivity : AppCompatActivity() {
    /**
     * Compared against field 0 of each downloaded line. It is assigned with !! in onCreate, so it
     * is never null by the time a response is parsed.
     */
    private var irwinID = ""
    /**
     * Used both as the action bar title and as the first line of the report.
     */
    var myTitle = ""
    /**
     * This field and the next three only echo intent extras into the report text. They are never
     * read from the downloaded data, so a refresh does not change them.
     */
    private var myAcres = ""
    private var myUpdated = ""
    private var myCreated = ""
    private var myMethod = ""
    /**
     * The queue is created on first access, which is the getData call in onCreate. It is bound to
     * this activity's context and reused by every refresh.
     */
    private val queue by lazy { Volley.newRequestQueue(this) }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.wfigsdetailsmenu,menu)
        return true
    }

    @Suppress("UNUSED_PARAMETER")
    fun clickedRefresh(item: MenuItem) {
        // The earlier request is not cancelled, so if two responses arrive, each matching one
        // overwrites the text view and the later one is what remains.
        getData()
    }

    @Suppress("UNUSED_PARAMETER")
    fun clickedInfo(item: MenuItem) {
        // Opens HelpFile on top of this activity, so Back returns here with the report intact.
        startActivity(Intent(this, HelpFile::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wfigsdetails)

        val myTextView : TextView = findViewById(R.id.wfigsdetailtextview)
        // Lets the TextView scroll its own long content without being wrapped in a ScrollView.
        myTextView.movementMethod = ScrollingMovementMethod.getInstance()

        // Kotlin's toString on a null String? returns "null", so a missing extra shows up as the
        // word null in the report instead of failing.
        myTitle = intent.getStringExtra("irwinTitle").toString()
        myAcres = intent.getStringExtra("irwinAcres").toString()
        myUpdated = intent.getStringExtra("irwinUpdated").toString()
        myCreated = intent.getStringExtra("irwinCreated").toString()
        myMethod = intent.getStringExtra("irwinMethod").toString()
        // Unlike the other extras, this one throws if it is absent, ending onCreate before any
        // request is queued.
        irwinID = intent.getStringExtra("irwinID")!!
        title=myTitle

        // Until the response arrives, the text view shows whatever the layout initially gives it.
        getData()
    }

    override fun onDestroy() {
        // Stopping the dispatchers means queued requests are no longer processed once the activity
        // is gone.
        queue.stop()
        super.onDestroy()
    }

    /**
     * Each call adds a request to the activity's single request queue, which is stopped when the
     * activity is destroyed.
     */
    private fun getData() {
        // The whole file is downloaded on every call, and the matching record is picked out on the
        // device.
        val myNewsURL = "https://data.example/irwincurrentmoredata.txt"

        val stringRequest = StringRequest(Request.Method.GET, myNewsURL, {
                response->

            if (response.toString() != "") {
                // Reached only for a non-empty body. Each newline-separated line is one record,
                // and blank or short lines are dropped by the size check below.
                for (newindividualentry in response.split("\n").toTypedArray())
                {
                    // Splitting on the literal "|" keeps empty fields, so a blank value still
                    // occupies its slot and later indexes stay aligned.
                    val myEntryArray = newindividualentry.split("|").toTypedArray()
                    // At least 56 fields are required even though the highest index read is 53, so
                    // every lookup below is in range.
                    if (myEntryArray.size>55)
                    {
                        // If no line matches, the view is left unchanged. If several match, each
                        // one rewrites the view and the last match wins.
                        if (myEntryArray[0]==irwinID) {
                            // Index 1 is never read here, and index 0 was used only for matching.
                            val DispatchCenterID = myEntryArray[2]
                            val FireBehaviorGeneral = myEntryArray[3]
                            val FireBehaviorGeneral1 = myEntryArray[4]
                            val FireBehaviorGeneral2 = myEntryArray[5]
                            val FireBehaviorGeneral3 = myEntryArray[6]
                            val FireCause = myEntryArray[7]
                            val FireCauseGeneral = myEntryArray[8]
                            val FireCauseSpecific = myEntryArray[9]
                            val FireCode = myEntryArray[10]
                            val FireDepartmentID = myEntryArray[11]
                            val FireMgmtComplexity = myEntryArray[12]
                            val FireOutDateTime = myEntryArray[13]
                            val FireStrategyConfine_BehaviorPct = myEntryArray[14]
                            val FireStrategyFullSuppression_BehaviorPct = myEntryArray[15]
                            val FireStrategyMonitor_BehaviorPct = myEntryArray[16]
                            val FireStrategyPointZone_BehaviorPct = myEntryArray[17]
                            val FSJobCode = myEntryArray[18]
                            val FSOverrideCode = myEntryArray[19]
                            val GACC = myEntryArray[20]
                            val IncidentManagementOrganization = myEntryArray[21]
                            val IncidentName = myEntryArray[22]
                            val IncidentTypeCategory = myEntryArray[23]
                            val IncidentTypeKind = myEntryArray[24]
                            val IsMultiJurisdictional = myEntryArray[25]
                            val IsUnifiedCommand = myEntryArray[26]
                            val LocalIncidentIdentifier = myEntryArray[27]
                            val PercentContained = myEntryArray[28]
                            val PercentPerToBeContained = myEntryArray[29]
                            val POOCity = myEntryArray[30]
                            val POOCounty = myEntryArray[31]
                            // Index 32 is skipped between county and FIPS, so fields are not read
                            // contiguously.
                            val POOFips = myEntryArray[33]
                            val POOJurisdictionalAgency = myEntryArray[34]
                            val POOJurisdictionalUnit = myEntryArray[35]
                            val POOJurisdictionalUnitParentUnit = myEntryArray[36]
                            val POOlandownerCategory = myEntryArray[37]
                            val POOlandownerKind = myEntryArray[38]
                            val POOLegalDescPrincipalMeridian = myEntryArray[39]
                            val POOLegalDescQuarter = myEntryArray[40]
                            val POOLegalDescQuarterQuarter = myEntryArray[41]
                            val POOLegalDescRange = myEntryArray[42]
                            val POOLegalDescSection = myEntryArray[43]
                            val POOLegalDescTownship = myEntryArray[44]
                            // Index 45 is skipped here, in the same way as index 32 above.
                            val POOProtectingAgency = myEntryArray[46]
                            val POOProtectingUnit = myEntryArray[47]
                            val POOState = myEntryArray[48]
                            val PredominantFuelGroup = myEntryArray[49]
                            val PredominantFuelModel = myEntryArray[50]
                            val PrimaryFuelModel = myEntryArray[51]
                            val SecondaryFuelModel = myEntryArray[52]
                            // Fields 54 and 55 are not used in the report, but they must be
                            // present to pass the size check.
                            val TotalIncidentPersonnel = myEntryArray[53]

                            //START OF STRING
                            var myNewString = myTitle+"\n"+
                                    IncidentName+"\n\n"+
                                    "Modified: "+myUpdated+"\n"+
                                    "Created: "+myCreated+"\n"+
                                    "\n"+
                                    "Acres: "+myAcres+"\n"+
                                    "Contained: "+ PercentContained+"%"+"\n"+
                                    "Measurement Method: "+myMethod+"\n"+
                                    "\n"+
                                    "To Be Contained: "+PercentPerToBeContained+"%"+"\n"+
                                    "Fire Strategy Confine: "+FireStrategyConfine_BehaviorPct+"%"+"\n"+
                                    "Fire Strategy Full Suppression: "+FireStrategyFullSuppression_BehaviorPct+"%"+"\n"+
                                    "Fire Strategy Monitor: "+FireStrategyMonitor_BehaviorPct+"%"+"\n"+
                                    "Fire Strategy Point Zone: "+FireStrategyPointZone_BehaviorPct+"%"+"\n"+
                                    "\n"+
                                    "Fire Behavior: "+FireBehaviorGeneral+", "+FireBehaviorGeneral1+", "+FireBehaviorGeneral2+", "+FireBehaviorGeneral3+"\n"+
                                    "Fire Cause: "+FireCause+", "+FireCauseGeneral+", "+FireCauseSpecific+"\n"+
                                    "Primary Fuel Model: "+PrimaryFuelModel+"\n"+
                                    "Secondary Fuel Mode: "+SecondaryFuelModel+"\n"+
                                    "Predominant Fuel Group: "+PredominantFuelGroup+"\n"+
                                    "Predominant Fuel Model: "+PredominantFuelModel+"\n"+
                                    "\n"+
                                    "Incident Type: "+IncidentTypeKind+"\n"+
                                    "Incident Category: "+IncidentTypeCategory+"\n"+
                                    "Fire Code: "+FireCode+"\n"+
                                    "Fire Management Complexity: "+FireMgmtComplexity+"\n"+
                                    "Fire Out DateTime: "+FireOutDateTime+"\n"+
                                    "\n"+
                                    "Total Incident Personnel: "+TotalIncidentPersonnel+"\n"+
                                    "Incident Management Org: "+IncidentManagementOrganization+"\n"+
                                    "Dispatch Center ID: "+DispatchCenterID+"\n"+
                                    "Fire Department ID: "+FireDepartmentID+"\n"+
                                    "\n"+
                                    "Local Incident Identifier: "+LocalIncidentIdentifier+"\n"+
                                    "Is Unified Command? "+IsUnifiedCommand+"\n"+
                                    "Is Multi-Jurisdictional? "+IsMultiJurisdictional+"\n"+
                                    "\n"+
                                    "Forest Service Job Code: "+FSJobCode+"\n"+
                                    "Forest Service Override Code: "+FSOverrideCode+"\n"+
                                    "GACC: "+GACC+"\n"+
                                    "\n"+
                                    "POO City: "+POOCity+"\n"+
                                    "POO County: "+POOCounty+"\n"+
                                    "POO Fips: "+POOFips+"\n"+
                                    "POO Jurisdictional Agency: "+POOJurisdictionalAgency+"\n"+
                                    "POO Jurisdictional Unit: "+POOJurisdictionalUnit+"\n"+
                                    "POO Jurisdictional Parent Unit: "+POOJurisdictionalUnitParentUnit+"\n"+
                                    "POO Landowner Category: "+POOlandownerCategory+"\n"+
                                    "POO Landowner Kind: "+POOlandownerKind+"\n"+
                                    "POO Legal Desc Prin Meridian: "+POOLegalDescPrincipalMeridian+"\n"+
                                    "POO Legal Desc Qtr: "+POOLegalDescQuarter+"\n"+
                                    "POO Legal Desc Qtr Qtr: "+POOLegalDescQuarterQuarter+"\n"+
                                    "POO Legal Desc Range: "+POOLegalDescRange+"\n"+
                                    "POO Legal Desc Section: "+POOLegalDescSection+"\n"+
                                    "POO Legal Desc Township: "+POOLegalDescTownship+"\n"+
                                    "POO Protecting Agency: "+POOProtectingAgency+"\n"+
                                    "POO Protecting Unit: "+POOProtectingUnit+"\n"+
                                    "POO State: "+POOState+"\n"

                            // The view is looked up again inside the response callback, and the
                            // null-safe write skips the update if the lookup returns null.
                            val myTextView : TextView? = findViewById(R.id.wfigsdetailtextview)
                            myTextView?.text = myNewString

                        }
                    }
                }
            }
        }, {
                // On failure a short message is shown; the text view keeps whatever it showed
                // before, or stays blank on the first load.
                _ ->
            Toast.makeText(this@WFIGSDetailsActivity, "Could not load incident details.", Toast.LENGTH_SHORT).show()
        })
        // Volley delivers the response on the main thread, which is why the callback can write to
        // the TextView directly.
        queue.add(stringRequest)
    }

    // the action bar's home button closes the activity
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        // Any item other than home is passed to the superclass.
        return super.onOptionsItemSelected(item)
    }
}
