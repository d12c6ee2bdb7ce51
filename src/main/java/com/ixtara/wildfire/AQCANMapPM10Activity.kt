/*
 * Shows PM10 air quality readings for one Canadian province as colored markers on a Google map,
 * and adds menu tools that act on the point at the center of the map. onCreate reads the saved map
 * settings and the province index from the launching intent, then asks the map fragment for the
 * map. onMapReady configures the map and calls getDataComplex, which downloads a pipe-separated
 * feed and rebuilds every marker from it. The map, the Volley queue, the blue center marker and
 * two readiness flags are shared fields that these methods read and write on the main thread. The
 * menu handlers that read mMap expect onMapReady to have run already, because they dereference the
 * map with !!.
 */
package com.ixtara.wildfire

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * An activity that shows PM10 air quality readings for a Canadian province on a map.
 */
class AQCANMapPM10Activity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Stays null until onMapReady stores the delivered map. Every later use dereferences it with
     * !!, so a menu handler that runs before the map arrives throws a NullPointerException instead
     * of doing nothing.
     */
    private var mMap: GoogleMap? = null
    /**
     * Created lazily by getDataComplex and stopped in onDestroy, so every fetch made while the
     * activity lives goes through this one queue.
     */
    private var requestQueue: RequestQueue? = null
    /**
     * Marker that tracks the camera target. getDataComplex removes it when a fetch starts and
     * creates a new one after the readings are drawn. The camera-move listener set in onMapReady
     * then keeps it at the center while the user pans.
     */
    var blueMarker: Marker? = null
    /**
     * Keys have the form "prefix-number|Place name" and values are "latitude,longitude" as text.
     * clickedWeather parses every value on each call and sends only the part of the key before the
     * pipe to the weather page. Because this is a HashMap, iteration does not follow the order
     * written here; that only matters when two entries tie in the nearest-station search.
     */
    private val canadaCitiesDict = hashMapOf("ab-1|Cochrane" to "51.21,-114.47",
        "ab-10|Athabasca" to "54.72,-113.28",
        "ab-11|Okotoks" to "50.73,-113.98",
        "ab-12|Airdrie" to "51.29,-114.01",
        "ab-14|Hinton" to "53.41,-117.56",
        "ab-15|Lloydminster" to "53.28,-110.00",
        "ab-16|Rocky Mountain House" to "52.37,-114.92",
        "ab-17|Crowsnest" to "49.63,-114.69",
        "ab-18|Camrose" to "53.02,-112.82",
        "ab-19|Milk River" to "49.15,-112.09",
        "ab-2|Barrhead" to "54.12,-114.40",
        "ab-20|Fort McMurray" to "56.73,-111.38",
        "ab-21|Rainbow Lake" to "58.50,-119.40",
        "ab-22|Stony Plain" to "53.53,-114.01",
        "ab-23|Cold Lake" to "54.45,-110.17",
        "ab-24|High Level" to "58.52,-117.13",
        "ab-25|Peace River" to "56.24,-117.30",
        "ab-26|Vegreville" to "53.50,-112.05",
        "ab-27|Vauxhall" to "50.07,-112.11",
        "ab-28|Fort Chipewyan" to "58.71,-111.16",
        "ab-29|Red Deer" to "52.27,-113.81",
        "ab-3|Canmore" to "51.08,-115.37",
        "ab-30|Lethbridge" to "49.69,-112.84",
        "ab-31|Grande Prairie" to "55.17,-118.80",
        "ab-32|Lac La Biche" to "54.77,-111.98",
        "ab-33|Mildred Lake" to "57.03,-111.60",
        "ab-34|Kananaskis (Nakiska Ridgetop)" to "51.08,-115.13",
        "ab-35|Onefour" to "49.12,-110.47",
        "ab-36|Breton" to "53.11,-114.47",
        "ab-37|Hendrickson Creek" to "53.77,-118.37",
        "ab-38|Nordegg" to "52.47,-116.08",
        "ab-39|Lacombe" to "52.46,-113.73",
        "ab-4|High River" to "50.58,-113.87",
        "ab-40|Red Earth Creek" to "56.54,-115.29",
        "ab-41|Willow Creek (Provincial Park)" to "50.12,-113.77",
        "ab-42|Bow Valley (Provincial Park)" to "51.08,-115.07",
        "ab-43|Bow Island" to "49.87,-111.38",
        "ab-44|Stavely" to "50.16,-113.64",
        "ab-45|Grande Cache" to "53.89,-119.12",
        "ab-46|Pincher Creek" to "49.49,-113.95",
        "ab-47|Suffield" to "50.22,-111.16",
        "ab-48|Drayton Valley" to "53.22,-114.98",
        "ab-49|Banff" to "51.18,-115.57",
        "ab-5|Stettler" to "52.32,-112.70",
        "ab-50|Edmonton" to "53.53,-113.49",
        "ab-51|Medicine Hat" to "50.04,-110.68",
        "ab-52|Calgary" to "51.05,-114.06",
        "ab-53|Sundre" to "51.80,-114.64",
        "ab-54|Slave Lake" to "55.28,-114.77",
        "ab-55|Wainwright" to "52.83,-110.86",
        "ab-56|Whitecourt" to "54.14,-115.68",
        "ab-57|Beaverlodge" to "55.21,-119.43",
        "ab-58|Brooks" to "50.57,-111.90",
        "ab-59|Coronation" to "52.09,-111.45",
        "ab-6|Strathmore" to "51.05,-113.39",
        "ab-60|Claresholm" to "50.02,-113.58",
        "ab-61|Calgary (Olympic Park)" to "51.09,-114.23",
        "ab-62|Drumheller" to "51.46,-112.72",
        "ab-63|Elk Island (National Park)" to "53.61,-112.87",
        "ab-64|Cardston" to "49.20,-113.30",
        "ab-65|Garden Creek" to "58.70,-113.88",
        "ab-66|Waterton Park" to "49.05,-113.91",
        "ab-67|Esther" to "51.68,-110.26",
        "ab-68|Highvale" to "53.45,-114.52",
        "ab-69|Three Hills" to "51.70,-113.27",
        "ab-7|Taber" to "49.78,-112.15",
        "ab-70|Jasper" to "52.89,-118.17",
        "ab-71|Edmonton (Int'l Aprt)" to "53.34,-113.54",
        "ab-72|Edson" to "53.58,-116.43",
        "ab-8|Westlock" to "54.16,-113.86",
        "ab-9|Wetaskiwin" to "52.97,-113.38",
        // British Columbia
        "bc-1|Gibsons" to "49.40,-123.50",
        "bc-10|Rock Creek" to "49.05,-119.00",
        "bc-11|Kootenay (National Park)" to "50.95,-116.03",
        "bc-12|Clearwater" to "51.65,-120.03",
        "bc-13|Valemount" to "52.83,-119.25",
        "bc-14|Dease Lake" to "58.43,-130.02",
        "bc-15|Estevan Point" to "49.38,-126.55",
        "bc-16|Pemberton" to "50.32,-122.80",
        "bc-17|Tofino" to "49.12,-125.88",
        "bc-18|Bella Coola" to "52.38,-126.75",
        "bc-19|Campbell River" to "50.02,-125.24",
        "bc-20|Nanaimo" to "49.17,-123.93",
        "bc-21|Castlegar" to "49.30,-117.67",
        "bc-22|Blue River" to "52.10,-119.30",
        "bc-23|Chetwynd" to "55.70,-121.63",
        "bc-24|Chilliwack" to "49.18,-121.94",
        "bc-25|Dawson Creek" to "55.77,-120.23",
        "bc-26|Creston" to "49.10,-116.50",
        "bc-27|Vernon" to "50.26,-119.27",
        "bc-28|Lillooet" to "50.68,-121.93",
        "bc-29|Malahat" to "48.55,-123.57",
        "bc-3|Sechelt" to "49.47,-123.77",
        "bc-30|Kitimat" to "54.05,-128.65",
        "bc-31|Hope Slide" to "49.30,-121.27",
        "bc-32|Gonzales Point" to "48.41,-123.29",
        "bc-33|Lytton" to "50.23,-121.57",
        "bc-34|Golden" to "51.30,-116.97",
        "bc-35|Pitt Meadows" to "49.22,-122.69",
        "bc-36|Hope" to "49.38,-121.44",
        "bc-37|Nelson" to "49.50,-117.28",
        "bc-38|Nakusp" to "50.25,-117.80",
        "bc-39|Grand Forks" to "49.03,-118.43",
        "bc-40|Esquimalt" to "48.45,-123.42",
        "bc-41|Princeton" to "49.46,-120.51",
        "bc-42|Puntzi Mountain" to "52.17,-124.20",
        "bc-43|Burns Lake" to "54.23,-125.75",
        "bc-44|Vanderhoof" to "54.02,-124.02",
        "bc-45|Kamloops" to "50.67,-120.33",
        "bc-46|Port Alberni" to "49.24,-124.80",
        "bc-47|McBride" to "53.30,-120.17",
        "bc-48|Kelowna" to "49.88,-119.48",
        "bc-49|Merritt" to "50.11,-120.79",
        "bc-5|Ucluelet" to "48.94,-125.55",
        "bc-50|Squamish" to "49.75,-123.13",
        "bc-51|Salmon Arm" to "50.70,-119.27",
        "bc-52|Sparwood" to "49.72,-114.90",
        "bc-53|Tetsa River (Provincial Park)" to "58.65,-123.95",
        "bc-54|Summerland" to "49.60,-119.67",
        "bc-55|Cache Creek" to "50.81,-121.32",
        "bc-56|Masset" to "54.02,-132.10",
        "bc-57|Prince Rupert" to "54.32,-130.32",
        "bc-58|Powell River" to "49.85,-124.53",
        "bc-59|Victoria (Hartland)" to "48.52,-123.43",
        "bc-6|Cassiar" to "59.29,-129.85",
        "bc-60|Tatlayoko Lake" to "51.72,-124.43",
        "bc-61|Comox" to "49.68,-124.93",
        "bc-62|White Rock" to "49.02,-122.80",
        "bc-63|Muncho Lake" to "58.93,-125.77",
        "bc-64|Quesnel" to "53.00,-122.50",
        "bc-65|Revelstoke" to "50.98,-118.20",
        "bc-66|Victoria (University of)" to "48.43,-123.37",
        "bc-67|Atlin" to "59.57,-133.70",
        "bc-68|Yoho (National Park)" to "51.50,-116.50",
        "bc-69|Osoyoos" to "49.03,-119.45",
        "bc-7|100 Mile House" to "51.65,-121.28",
        "bc-70|Agassiz" to "49.23,-121.77",
        "bc-71|Trail" to "49.10,-117.70",
        "bc-72|Invermere" to "50.52,-116.03",
        "bc-73|Stewart" to "55.93,-129.98",
        "bc-74|Vancouver" to "49.25,-123.12",
        "bc-75|Victoria Harbour" to "48.42,-123.39",
        "bc-76|Williams Lake" to "52.14,-122.14",
        "bc-77|Cranbrook" to "49.50,-115.77",
        "bc-78|Fort St. John" to "56.25,-120.85",
        "bc-79|Prince George" to "53.92,-122.75",
        "bc-8|Dome Creek" to "53.75,-121.03",
        "bc-80|Terrace" to "54.52,-128.60",
        "bc-81|Abbotsford" to "49.06,-122.25",
        "bc-82|Smithers" to "54.78,-127.17",
        "bc-83|Fort Nelson" to "58.81,-122.70",
        "bc-84|Penticton" to "49.50,-119.58",
        "bc-85|Victoria" to "48.43,-123.37",
        "bc-86|Whistler" to "50.12,-122.97",
        "bc-87|Liard River" to "59.42,-126.08",
        "bc-88|Sandspit" to "53.25,-131.82",
        "bc-89|Port Hardy" to "50.70,-127.42",
        "bc-9|Good Hope Lake" to "59.28,-129.30",
        "bc-90|Mackenzie" to "55.30,-123.17",
        "bc-91|Clinton" to "51.08,-121.58",
        "bc-92|Courtenay" to "49.68,-124.98",
        "bc-93|Gulf Islands (Southern)" to "48.95,-123.53",
        "bc-94|Bella Bella" to "52.16,-128.14",
        "bc-95|Cummins Lakes (Provincial Park)" to "52.10,-118.06",
        // Manitoba
        "mb-10|Minnedosa" to "50.25,-99.84",
        "mb-11|Morris" to "49.36,-97.37",
        "mb-12|Snow Lake" to "54.88,-100.04",
        "mb-13|Steinbach" to "49.53,-96.68",
        "mb-14|Oak Point" to "50.51,-98.03",
        "mb-15|McCreary" to "50.77,-99.49",
        "mb-16|Souris" to "49.62,-100.26",
        "mb-17|Morden" to "49.19,-98.10",
        "mb-18|Little Grand Rapids" to "52.04,-95.46",
        "mb-19|Pilot Mound" to "49.20,-98.89",
        "mb-2|Dominion City" to "49.14,-97.16",
        "mb-20|Virden" to "49.85,-100.93",
        "mb-21|Arnes" to "50.80,-96.99",
        "mb-22|Leaf Rapids" to "56.47,-99.75",
        "mb-23|Sprague" to "49.04,-95.64",
        "mb-24|Fisher Branch" to "51.08,-97.62",
        "mb-25|Norway House" to "53.99,-97.82",
        "mb-26|Winkler" to "49.18,-97.94",
        "mb-27|Oxford House" to "54.95,-95.27",
        "mb-28|Shoal Lake" to "50.44,-100.59",
        "mb-29|Portage la Prairie" to "49.97,-98.29",
        "mb-3|Altona" to "49.10,-97.56",
        "mb-30|The Pas" to "53.83,-101.25",
        "mb-31|Wasagaming" to "50.66,-99.97",
        "mb-32|Roblin" to "51.23,-101.36",
        "mb-33|Bissett" to "51.03,-95.68",
        "mb-34|Thompson" to "55.74,-97.86",
        "mb-35|Carberry" to "49.87,-99.36",
        "mb-36|Winnipeg (The Forks)" to "49.89,-97.13",
        "mb-37|Bloodvein" to "51.79,-96.71",
        "mb-38|Winnipeg" to "49.88,-97.15",
        "mb-39|Shamattawa" to "55.85,-92.09",
        "mb-4|Pine Falls" to "50.57,-96.22",
        "mb-40|Delta" to "50.19,-98.32",
        "mb-41|Lynn Lake" to "56.83,-101.08",
        "mb-42|Churchill" to "58.73,-94.12",
        "mb-43|Bachelors Island" to "51.75,-99.90",
        "mb-44|Pinawa" to "50.15,-95.88",
        "mb-45|Melita" to "49.27,-101.00",
        "mb-46|Swan River" to "52.11,-101.27",
        "mb-47|Emerson" to "49.01,-97.21",
        "mb-48|Gretna" to "49.01,-97.56",
        "mb-49|Deerwood" to "49.40,-98.39",
        "mb-5|Poplar River" to "52.99,-97.28",
        "mb-50|Hunters Point" to "53.03,-100.94",
        "mb-51|Tadoule Lake" to "58.71,-98.48",
        "mb-52|Brandon" to "49.85,-99.95",
        "mb-53|Brochet" to "57.88,-101.67",
        "mb-54|Berens River" to "52.37,-97.03",
        "mb-55|Victoria Beach" to "50.70,-96.56",
        "mb-56|York Factory" to "57.00,-92.31",
        "mb-57|Grand Rapids" to "53.18,-99.26",
        "mb-58|Dauphin" to "51.15,-100.05",
        "mb-59|Island Lake" to "53.86,-94.67",
        "mb-6|Richer" to "49.66,-96.46",
        "mb-60|Flin Flon" to "54.77,-101.86",
        "mb-61|Shilo" to "49.81,-99.64",
        "mb-62|Gimli" to "50.63,-96.99",
        "mb-63|Gods Lake" to "54.67,-94.25",
        "mb-64|Gillam" to "56.35,-94.71",
        "mb-65|Carman" to "49.50,-98.00",
        "mb-66|Turtle Mountain (Provincial Park)" to "49.05,-100.25",
        "mb-67|Pukatawagan" to "55.74,-101.32",
        "mb-7|Vita" to "49.13,-96.56",
        "mb-8|Whiteshell" to "49.74,-95.20",
        "mb-9|Grand Beach" to "50.55,-96.63",
        // New Brunswick
        "nb-1|Bouctouche" to "46.47,-64.74",
        "nb-10|Mount Carleton (Provincial Park)" to "47.38,-66.83",
        "nb-11|Oromocto" to "45.84,-66.48",
        "nb-12|Quispamsis" to "45.44,-65.94",
        "nb-13|Richibucto" to "46.68,-64.88",
        "nb-14|Rogersville" to "46.75,-65.50",
        "nb-15|Sackville" to "45.92,-64.39",
        "nb-16|Saint-Quentin" to "47.51,-67.39",
        "nb-17|Shediac" to "46.22,-64.53",
        "nb-18|Saint Andrews" to "45.08,-67.06",
        "nb-19|Sussex" to "45.72,-65.51",
        "nb-2|Campbellton" to "47.99,-66.68",
        "nb-20|Tracadie-Sheila" to "47.51,-64.92",
        "nb-21|Woodstock" to "46.15,-67.60",
        "nb-22|Bas-Caraquet" to "47.80,-64.83",
        "nb-23|Saint John" to "45.26,-66.04",
        "nb-24|St. Leonard" to "47.17,-67.92",
        "nb-25|Miramichi" to "47.00,-65.47",
        "nb-26|Dalhousie" to "48.05,-66.39",
        "nb-27|Grand Manan" to "44.70,-66.82",
        "nb-28|Bathurst" to "47.63,-65.63",
        "nb-29|Fredericton" to "45.95,-66.67",
        "nb-3|Chipman" to "46.17,-65.89",
        "nb-30|Charlo" to "47.99,-66.31",
        "nb-31|Miscou Island" to "47.95,-64.57",
        "nb-32|Edmundston" to "47.38,-68.29",
        "nb-33|Point Lepreau" to "45.07,-66.45",
        "nb-34|Point Escuminac" to "47.07,-64.80",
        "nb-35|St. Stephen" to "45.22,-67.33",
        "nb-36|Moncton" to "46.12,-64.80",
        "nb-4|Doaktown" to "46.56,-66.12",
        "nb-5|Fundy (National Park)" to "45.62,-65.03",
        "nb-6|Grand Falls" to "47.05,-67.74",
        "nb-8|Hopewell" to "45.83,-64.72",
        "nb-9|Kouchibouguac" to "46.86,-64.98",
        // Newfoundland and Labrador
        "nl-1|Clarenville" to "48.16,-53.98",
        "nl-10|Musgrave Harbour" to "49.45,-53.97",
        "nl-11|Port au Choix" to "50.71,-57.36",
        "nl-12|Wabush Lake" to "53.08,-66.87",
        "nl-13|Rocky Harbour" to "49.59,-57.92",
        "nl-14|Bonavista" to "48.65,-53.11",
        "nl-15|Terra Nova (National Park)" to "48.53,-53.93",
        "nl-16|Gander" to "48.95,-54.61",
        "nl-17|Channel-Port aux Basques" to "47.58,-59.14",
        "nl-18|Wreckhouse" to "47.71,-59.31",
        "nl-19|Winterland" to "47.16,-55.31",
        "nl-2|Campbellton" to "49.29,-54.94",
        "nl-20|Labrador City" to "52.94,-66.92",
        "nl-21|Churchill Falls" to "53.55,-64.02",
        "nl-22|La Scie" to "49.96,-55.59",
        "nl-23|Happy Valley-Goose Bay" to "53.30,-60.31",
        "nl-24|St. John's" to "47.57,-52.73",
        "nl-25|Makkovik" to "55.09,-59.18",
        "nl-26|Marble Mountain" to "48.94,-57.84",
        "nl-27|Stephenville" to "48.55,-58.58",
        "nl-28|Cape Race" to "46.66,-53.07",
        "nl-29|Mary's Harbour" to "52.32,-55.83",
        "nl-3|Marystown" to "47.17,-55.17",
        "nl-30|Placentia" to "47.30,-53.99",
        "nl-31|Burgeo" to "47.61,-57.62",
        "nl-32|Cartwright" to "53.71,-57.01",
        "nl-33|Daniel's Harbour" to "50.24,-57.59",
        "nl-34|Badger" to "48.98,-56.04",
        "nl-35|Twillingate" to "49.65,-54.76",
        "nl-36|St. Lawrence" to "46.92,-55.40",
        "nl-37|St. Anthony" to "51.37,-55.59",
        "nl-38|Hopedale" to "55.47,-60.22",
        "nl-39|Deer Lake" to "49.18,-57.43",
        "nl-4|Buchans" to "48.82,-56.86",
        "nl-40|Nain" to "56.55,-61.69",
        "nl-41|Corner Brook" to "48.94,-57.97",
        "nl-42|New-Wes-Valley" to "49.17,-53.57",
        "nl-43|Bay Roberts" to "47.60,-53.27",
        "nl-44|Englee" to "50.73,-56.10",
        "nl-45|L'Anse-au-Loup" to "51.52,-56.84",
        "nl-46|Rigolet" to "54.1792,-58.43",
        "nl-47|Cartwright Junction (Trans-Labrador Hwy)" to "53.07,-57.51",
        "nl-48|Gull Island Rapids (Trans-Labrador Hwy)" to "52.98,-61.47",
        "nl-5|Grand Bank" to "47.10,-55.77",
        "nl-6|Grand Falls-Windsor" to "48.94,-55.67",
        "nl-7|Gros Morne" to "49.69,-57.74",
        "nl-8|St. Alban's" to "47.88,-55.85",
        "nl-9|Lewisporte" to "49.25,-55.06",
        // Nova Scotia
        "ns-1|New Glasgow" to "45.59,-62.64",
        "ns-10|Sheet Harbour" to "44.92,-62.54",
        "ns-11|Shelburne" to "43.76,-65.32",
        "ns-12|St. Peter's" to "45.66,-60.88",
        "ns-13|Parrsboro" to "45.41,-64.33",
        "ns-14|Tatamagouche" to "45.71,-63.29",
        "ns-15|Windsor" to "44.99,-64.14",
        "ns-16|Ingonish" to "46.69,-60.37",
        "ns-17|Kentville" to "45.08,-64.50",
        "ns-18|North East Margaree" to "46.33,-61.01",
        "ns-19|Halifax" to "44.87,-63.72",
        "ns-2|Annapolis Royal" to "44.74,-65.52",
        "ns-20|Digby" to "44.62,-65.76",
        "ns-21|Lunenburg" to "44.38,-64.31",
        "ns-22|Malay Falls" to "44.99,-62.48",
        "ns-23|Hart Island" to "45.35,-60.98",
        "ns-24|Fourchu Head" to "45.72,-60.23",
        "ns-25|Truro" to "45.37,-63.28",
        "ns-26|Port Hawkesbury" to "45.62,-61.36",
        "ns-27|Brier Island" to "44.27,-66.37",
        "ns-28|Tracadie" to "45.62,-61.67",
        "ns-29|Yarmouth" to "43.84,-66.12",
        "ns-3|Antigonish" to "45.62,-61.99",
        "ns-30|Western Head" to "43.99,-64.67",
        "ns-31|Sydney" to "46.14,-60.20",
        "ns-32|Grand Étang" to "46.55,-61.05",
        "ns-33|Amherst" to "45.83,-64.21",
        "ns-34|Caribou" to "45.73,-62.72",
        "ns-35|Greenwood" to "44.97,-64.93",
        "ns-36|Beaver Island" to "44.75,-62.80",
        "ns-37|Baccaro Point" to "43.45,-65.47",
        "ns-38|Chéticamp" to "46.63,-61.01",
        "ns-39|Liverpool" to "44.04,-64.72",
        "ns-4|Baddeck" to "46.10,-60.75",
        "ns-40|Halifax (Shearwater)" to "44.66,-63.59",
        "ns-41|Cape George" to "45.85,-61.93",
        "ns-42|Kejimkujik (National Park)" to "44.39,-65.29",
        "ns-43|North Mountain (Cape Breton)" to "46.88,-60.58",
        "ns-44|Eskasoni" to "45.94,-60.62",
        "ns-5|Bridgetown" to "44.84,-65.29",
        "ns-6|Bridgewater" to "44.38,-64.52",
        "ns-7|Economy" to "45.38,-63.91",
        "ns-8|Guysborough" to "45.39,-61.50",
        // Northwest Territories
        "nt-1|Detah" to "62.41,-114.31",
        "nt-10|Fort McPherson" to "67.44,-134.88",
        "nt-11|Tulita" to "64.90,-125.57",
        "nt-12|Nahanni Butte" to "61.03,-123.39",
        "nt-13|Aklavik" to "68.22,-135.01",
        "nt-14|Ekati (Lac de Gras)" to "64.50,-110.50",
        "nt-15|Trout Lake" to "60.43,-121.25",
        "nt-16|Paulatuk" to "69.35,-124.07",
        "nt-17|Fort Smith" to "60.00,-111.88",
        "nt-18|Gameti" to "64.12,-117.35",
        "nt-19|Sachs Harbour" to "71.98,-125.24",
        "nt-2|Enterprise" to "60.55,-116.13",
        "nt-20|Tuktoyaktuk" to "69.45,-133.03",
        "nt-21|Norman Wells" to "65.28,-126.83",
        "nt-22|Deline" to "65.19,-123.42",
        "nt-23|Wrigley" to "63.27,-123.61",
        "nt-24|Yellowknife" to "62.46,-114.35",
        "nt-26|Colville Lake" to "67.03,-126.12",
        "nt-27|Fort Providence" to "61.35,-117.65",
        "nt-28|Indin River" to "64.28,-115.07",
        "nt-29|Fort Liard" to "60.23,-123.47",
        "nt-3|Fort Resolution" to "61.17,-113.67",
        "nt-30|Inuvik" to "68.36,-133.72",
        "nt-31|Lutselke" to "62.41,-110.74",
        "nt-4|Fort Simpson" to "61.86,-121.35",
        "nt-5|Fort Good Hope" to "66.26,-128.64",
        "nt-6|Whati" to "63.14,-117.27",
        "nt-7|Ulukhaktok" to "70.73,-117.75",
        "nt-8|Hay River" to "60.82,-115.80",
        "nt-9|Wekweeti" to "64.19,-114.18",
        // Nunavut
        "nu-1|Nanisivik" to "73.03,-84.55",
        "nu-10|Arctic Bay" to "73.03,-85.17",
        "nu-11|Eureka" to "79.98,-85.95",
        "nu-12|Grise Fiord" to "76.42,-82.90",
        "nu-13|Kugaaruk" to "68.53,-89.83",
        "nu-14|Baker Lake" to "64.32,-96.02",
        "nu-15|Cambridge Bay" to "69.11,-105.05",
        "nu-16|Kugluktuk" to "67.83,-115.09",
        "nu-17|Chesterfield" to "63.34,-90.70",
        "nu-18|Clyde River" to "70.47,-68.59",
        "nu-19|Ennadai" to "61.13,-100.88",
        "nu-2|Cape Dorset" to "64.23,-76.54",
        "nu-20|Arviat" to "61.11,-94.06",
        "nu-21|Iqaluit" to "63.75,-68.52",
        "nu-22|Alert" to "82.50,-62.37",
        "nu-23|Igloolik" to "69.38,-81.80",
        "nu-24|Gjoa Haven" to "68.63,-95.88",
        "nu-25|Pond Inlet" to "72.70,-77.96",
        "nu-26|Kimmirut" to "62.85,-69.87",
        "nu-27|Resolute" to "74.70,-94.83",
        "nu-28|Rankin Inlet" to "62.82,-92.08",
        "nu-29|Sanikiluaq" to "56.53,-79.23",
        "nu-3|Repulse Bay" to "66.53,-86.25",
        "nu-4|Hall Beach" to "68.79,-81.24",
        "nu-5|Qikiqtarjuaq" to "67.55,-64.03",
        "nu-6|Whale Cove" to "62.16,-92.57",
        "nu-7|Pangnirtung" to "66.14,-65.72",
        "nu-8|Taloyoak" to "69.54,-93.52",
        "nu-9|Coral Harbour" to "64.13,-83.17",
        // Ontario
        "on-1|Algonquin Park (Brent)" to "46.03,-78.48",
        "on-100|Thunder Bay" to "48.40,-89.27",
        "on-101|Ogoki" to "51.63,-85.95",
        "on-102|Bancroft" to "45.06,-77.76",
        "on-103|Parry Sound" to "45.35,-80.04",
        "on-104|Red Lake" to "51.10,-93.72",
        "on-105|Sachigo Lake" to "53.87,-92.17",
        "on-106|Smiths Falls" to "44.90,-76.02",
        "on-107|St. Catharines" to "43.17,-79.25",
        "on-108|Marathon" to "48.72,-86.38",
        "on-109|Vineland" to "43.15,-79.39",
        "on-11|Chatham-Kent" to "42.43,-82.13",
        "on-110|Wingham" to "43.89,-81.31",
        "on-111|Armstrong" to "50.30,-89.04",
        "on-112|Petawawa" to "45.91,-77.27",
        "on-113|Moosonee" to "51.33,-80.72",
        "on-114|Alliston" to "44.15,-79.86",
        "on-115|Stirling" to "44.30,-77.55",
        "on-116|Stratford" to "43.37,-80.98",
        "on-117|Oshawa" to "43.90,-78.86",
        "on-118|Ottawa (Kanata - Orléans)" to "45.33,-75.58",
        "on-119|Whitby" to "43.93,-78.95",
        "on-12|Fort Erie" to "42.92,-79.02",
        "on-120|Pickle Lake" to "51.47,-90.20",
        "on-121|Peterborough" to "44.30,-78.33",
        "on-122|Alexandria" to "45.31,-74.63",
        "on-123|Terrace Bay" to "48.80,-87.10",
        "on-124|Big Trout Lake" to "53.75,-90.00",
        "on-125|Niagara Falls" to "43.06,-79.11",
        "on-126|Trenton" to "44.11,-77.58",
        "on-127|Timmins" to "48.47,-81.33",
        "on-128|Toronto Island" to "43.63,-79.37",
        "on-129|Sandy Lake" to "53.06,-93.32",
        "on-13|Orillia" to "44.60,-79.42",
        "on-130|Wiarton" to "44.74,-81.14",
        "on-131|Pembroke" to "45.82,-77.11",
        "on-132|Webequie" to "52.99,-87.36",
        "on-133|Barry's Bay" to "45.49,-77.68",
        "on-134|Savant Lake" to "50.24,-90.71",
        "on-135|Sioux Lookout" to "50.09,-92.00",
        "on-136|Earlton" to "47.71,-79.82",
        "on-137|London" to "42.97,-81.23",
        "on-138|Wawa" to "47.99,-84.77",
        "on-139|North Bay" to "46.31,-79.46",
        "on-14|Welland" to "43.00,-79.23",
        "on-140|Orangeville" to "43.92,-80.11",
        "on-141|Rondeau (Provincial Park)" to "42.30,-81.89",
        "on-142|Kapuskasing" to "49.42,-82.42",
        "on-143|Toronto" to "43.74,-79.37",
        "on-144|Gore Bay" to "45.92,-82.46",
        "on-145|Kakabeka Falls" to "48.41,-89.62",
        "on-146|Killarney" to "46.06,-80.98",
        "on-147|Sarnia" to "42.98,-82.32",
        "on-148|Atikokan" to "48.76,-91.61",
        "on-149|Port Perry" to "44.10,-78.95",
        "on-15|Woodstock" to "43.14,-80.74",
        "on-150|Collingwood" to "44.50,-80.24",
        "on-151|Barrie" to "44.37,-79.68",
        "on-152|Cornwall" to "45.03,-74.73",
        "on-153|Greenstone (Beardmore)" to "49.60,-87.96",
        "on-154|Upsala" to "49.06,-90.50",
        "on-155|Winchester" to "45.09,-75.35",
        "on-156|Ignace" to "49.41,-91.68",
        "on-157|Tobermory" to "45.25,-81.66",
        "on-158|Wunnummin Lake" to "52.94,-89.30",
        "on-159|Fort Frances" to "48.61,-93.39",
        "on-16|Walkerton" to "44.13,-81.15",
        "on-160|Goderich" to "43.74,-81.70",
        "on-161|Simcoe" to "42.84,-80.31",
        "on-162|Sault Ste. Marie" to "46.56,-84.35",
        "on-163|Montreal River Harbour" to "47.24,-84.65",
        "on-164|Attawapiskat" to "52.92,-82.43",
        "on-165|Haliburton" to "45.05,-78.51",
        "on-166|Sioux Narrows" to "49.41,-94.10",
        "on-167|Ear Falls" to "50.64,-93.24",
        "on-168|Kawartha Lakes (Lindsay)" to "44.36,-78.74",
        "on-169|Midland" to "44.75,-79.88",
        "on-17|Tillsonburg" to "42.87,-80.73",
        "on-170|Elliot Lake" to "46.38,-82.66",
        "on-171|Fort Severn" to "56.00,-87.62",
        "on-172|Rodney" to "42.57,-81.68",
        "on-173|Fort Albany" to "52.21,-81.68",
        "on-174|Sudbury (Greater)" to "46.58,-81.07",
        "on-18|Strathroy" to "42.96,-81.62",
        "on-19|Port Elgin" to "44.44,-81.39",
        "on-21|Blind River" to "46.19,-82.96",
        "on-22|Temiskaming Shores" to "47.49,-79.72",
        "on-23|Leamington" to "42.10,-82.56",
        "on-24|Mississauga" to "43.59,-79.66",
        "on-25|Newmarket" to "44.06,-79.46",
        "on-26|Nipigon" to "48.98,-88.33",
        "on-27|Prince Edward (Picton)" to "44.02,-77.26",
        "on-28|Kincardine" to "44.17,-81.63",
        "on-29|Algonquin Park (Lake of Two Rivers)" to "45.58,-78.48",
        "on-3|Belleville" to "44.26,-77.37",
        "on-30|Apsley" to "44.76,-78.09",
        "on-31|Burk's Falls" to "45.63,-79.40",
        "on-32|Caledon" to "43.87,-79.86",
        "on-33|Cochrane" to "49.17,-81.06",
        "on-34|Dorion" to "48.79,-88.65",
        "on-35|Dunchurch" to "45.65,-79.85",
        "on-36|Dundalk" to "44.17,-80.39",
        "on-37|Gogama" to "47.67,-81.73",
        "on-38|Gravenhurst" to "44.87,-79.34",
        "on-39|Greater Napanee" to "44.24,-76.97",
        "on-4|Brampton" to "43.69,-79.76",
        "on-40|Greater Sudbury" to "46.58,-81.07",
        "on-41|Gull Bay" to "49.80,-89.11",
        "on-42|Haldimand County" to "42.99,-79.85",
        "on-43|Kaladar" to "44.65,-77.12",
        "on-44|Kawartha Lakes (Fenelon Falls)" to "44.54,-78.74",
        "on-45|Lake Superior (Provincial Park)" to "47.60,-84.74",
        "on-46|Lambton Shores" to "43.18,-81.90",
        "on-47|Lincoln" to "43.15,-79.42",
        "on-48|Mine Centre" to "48.77,-92.62",
        "on-49|New Tecumseth" to "44.08,-79.77",
        "on-5|Guelph" to "43.54,-80.23",
        "on-50|Norfolk" to "42.80,-80.41",
        "on-51|North Perth" to "43.73,-80.97",
        "on-52|Ottawa (Richmond - Metcalfe)" to "45.24,-75.47",
        "on-53|Oxtongue Lake" to "45.36,-78.92",
        "on-54|Pickering" to "43.91,-79.13",
        "on-55|Pikangikum" to "51.81,-93.99",
        "on-56|Port Carling" to "45.12,-79.58",
        "on-57|Quinte West" to "44.20,-77.58",
        "on-58|Renfrew" to "45.47,-76.68",
        "on-59|Richmond Hill" to "43.87,-79.44",
        "on-60|Saugeen Shores" to "44.41,-81.37",
        "on-61|Sharbot Lake" to "44.77,-76.69",
        "on-62|South Bruce Peninsula" to "44.71,-81.22",
        "on-63|Sydenham" to "44.41,-76.60",
        "on-64|Vaughan" to "43.85,-79.54",
        "on-65|West Nipissing" to "46.45,-80.04",
        "on-66|Westport" to "44.68,-76.40",
        "on-67|White River" to "48.58,-85.26",
        "on-68|Halton Hills" to "43.63,-79.95",
        "on-69|Kingston" to "44.31,-76.42",
        "on-7|Owen Sound" to "44.57,-80.93",
        "on-70|Greenstone (Geraldton)" to "49.72,-86.95",
        "on-71|Hawkesbury" to "45.61,-74.60",
        "on-72|Dryden" to "49.78,-92.77",
        "on-73|Hearst" to "49.69,-83.65",
        "on-74|Kemptville" to "45.02,-75.64",
        "on-75|Cobourg" to "43.96,-78.16",
        "on-76|Kirkland Lake" to "48.15,-80.03",
        "on-77|Hamilton" to "43.24,-79.99",
        "on-78|Hornepayne" to "49.25,-84.78",
        "on-79|Oakville" to "43.46,-79.71",
        "on-8|Brockville" to "44.60,-75.69",
        "on-80|Port Colborne" to "42.92,-79.19",
        "on-81|Cambridge" to "43.40,-80.31",
        "on-82|Kitchener-Waterloo" to "43.42,-80.47",
        "on-83|Deep River" to "46.05,-77.42",
        "on-84|Shelburne" to "44.08,-80.20",
        "on-85|Markham" to "43.88,-79.26",
        "on-86|Brantford" to "43.16,-80.26",
        "on-87|Lansdowne House" to "52.22,-87.89",
        "on-88|Huntsville" to "45.31,-79.28",
        "on-89|Mount Forest" to "43.98,-80.74",
        "on-9|Bracebridge" to "45.03,-79.19",
        "on-90|Gananoque" to "44.33,-76.16",
        "on-91|Chapleau" to "47.84,-83.40",
        "on-92|Morrisburg" to "44.90,-75.18",
        "on-93|Muskoka" to "44.91,-79.37",
        "on-94|Windsor" to "42.30,-82.99",
        "on-95|Burlington" to "43.37,-79.81",
        "on-96|Kenora" to "49.82,-94.44",
        "on-97|Greenstone (Nakina)" to "50.18,-86.71",
        "on-98|St. Thomas" to "42.78,-81.19",
        "on-99|Peawanuck" to "55.02,-85.42",
        // Prince Edward Island
        "pe-1|North Cape" to "47.07,-64.00",
        "pe-2|Maple Plains" to "46.28,-63.57",
        "pe-3|Summerside" to "46.40,-63.79",
        "pe-4|St. Peters Bay" to "46.42,-62.58",
        "pe-5|Charlottetown" to "46.24,-63.13",
        "pe-6|East Point" to "46.45,-62.00",
        // Quebec
        "qc-100|La Grande-Quatre" to "53.83,-73.53",
        "qc-101|Gaspé" to "48.83,-64.48",
        "qc-102|Maniwaki" to "46.38,-75.97",
        "qc-103|Îles-de-la-Madeleine" to "47.40,-61.78",
        "qc-104|Havre St-Pierre" to "50.23,-63.60",
        "qc-105|Kuujjuarapik" to "55.28,-77.75",
        "qc-106|Quaqtaq" to "61.05,-69.63",
        "qc-107|Tadoussac" to "48.15,-69.72",
        "qc-108|Rivière-du-Loup" to "47.83,-69.53",
        "qc-109|Longueuil" to "45.53,-73.52",
        "qc-11|La Malbaie" to "47.65,-70.15",
        "qc-110|Nicolet" to "46.22,-72.62",
        "qc-111|New Carlisle" to "48.02,-65.33",
        "qc-112|Ivujivik" to "62.42,-77.92",
        "qc-113|Laurentides (Réserve faunique)" to "47.75,-71.25",
        "qc-114|Parent" to "47.92,-74.62",
        "qc-115|Schefferville" to "54.80,-66.83",
        "qc-116|Waskaganish" to "51.20,-78.77",
        "qc-117|Aupaluk" to "59.30,-69.60",
        "qc-118|Kangiqsualujjuaq" to "58.69,-65.95",
        "qc-119|Charlevoix" to "47.48,-70.48",
        "qc-120|Cap Chat" to "49.10,-66.68",
        "qc-121|Chibougamau" to "49.92,-74.37",
        "qc-122|Umiujaq" to "56.56,-76.55",
        "qc-123|Mirabel" to "45.65,-74.08",
        "qc-124|Montmagny" to "46.98,-70.55",
        "qc-125|Natashquan" to "50.19,-61.82",
        "qc-126|Gatineau" to "45.48,-75.65",
        "qc-127|Mont-Joli" to "48.58,-68.18",
        "qc-128|Salluit" to "62.20,-75.63",
        "qc-129|Matagami" to "49.75,-77.63",
        "qc-13|Saint-Jérôme" to "45.78,-74.00",
        "qc-130|Trois-Rivières" to "46.35,-72.58",
        "qc-131|Inukjuak" to "58.45,-78.10",
        "qc-132|Shawinigan" to "46.57,-72.75",
        "qc-133|Québec" to "46.82,-71.22",
        "qc-134|Roberval" to "48.52,-72.27",
        "qc-135|Sutton" to "45.10,-72.62",
        "qc-136|Sherbrooke" to "45.40,-71.90",
        "qc-137|Joliette" to "46.02,-73.45",
        "qc-138|Rimouski" to "48.45,-68.53",
        "qc-139|Témiscamingue" to "47.55,-79.23",
        "qc-14|Lachute" to "45.65,-74.33",
        "qc-140|Farnham" to "45.28,-72.98",
        "qc-141|Sept-Îles" to "50.20,-66.38",
        "qc-142|Port-Menier" to "49.82,-64.35",
        "qc-143|Salaberry-de-Valleyfield" to "45.25,-74.13",
        "qc-144|Alma" to "48.55,-71.65",
        "qc-145|Tasiujaq" to "58.70,-69.93",
        "qc-146|Amqui" to "48.47,-67.43",
        "qc-147|Montréal" to "45.52,-73.65",
        "qc-148|Rouyn-Noranda" to "48.23,-79.02",
        "qc-149|Val-d'Or" to "48.10,-77.78",
        "qc-15|Matane" to "48.85,-67.53",
        "qc-150|Kuujjuaq" to "58.10,-68.40",
        "qc-151|Matapedia" to "47.97,-66.95",
        "qc-152|Chevery" to "50.47,-59.60",
        "qc-153|Manicouagan" to "50.64,-68.74",
        "qc-154|La Tuque" to "47.43,-72.78",
        "qc-155|Kangiqsujuaq" to "61.60,-71.96",
        "qc-156|L'Assomption" to "45.83,-73.42",
        "qc-157|Victoriaville" to "46.05,-71.97",
        "qc-158|La Grande Rivière" to "53.63,-77.70",
        "qc-159|Kangirsuk" to "60.02,-70.03",
        "qc-16|Murdochville" to "48.97,-65.50",
        "qc-160|Baie-Comeau" to "49.22,-68.15",
        "qc-161|Bagotville" to "48.35,-70.88",
        "qc-162|Varennes" to "45.68,-73.43",
        "qc-163|Blanc-Sablon" to "51.42,-57.13",
        "qc-165|Baie-Saint-Paul" to "47.45,-70.50",
        "qc-166|Saguenay" to "48.42,-71.07",
        "qc-167|Mont-Tremblant" to "46.12,-74.60",
        "qc-168|Amos" to "48.57,-78.12",
        "qc-169|Grande-Vallée" to "49.22,-65.13",
        "qc-17|Papineau" to "45.88,-75.05",
        "qc-18|Percé" to "48.53,-64.22",
        "qc-19|Pontiac" to "46.05,-76.92",
        "qc-2|Drummondville" to "45.88,-72.48",
        "qc-20|Pointe-à-la-Croix" to "48.02,-66.68",
        "qc-21|Richelieu" to "45.45,-73.25",
        "qc-22|Saint-Hyacinthe" to "45.62,-72.95",
        "qc-24|Trois-Pistoles" to "48.12,-69.18",
        "qc-25|Berthierville" to "46.08,-73.18",
        "qc-26|Escoumins" to "48.42,-69.42",
        "qc-27|Forestville" to "48.73,-69.08",
        "qc-28|Saint-Jean-sur-Richelieu" to "45.32,-73.27",
        "qc-29|Fermont" to "52.78,-67.08",
        "qc-30|La Vérendrye (Réserve faunique)" to "47.33,-77.00",
        "qc-33|Sainte-Agathe" to "46.05,-74.28",
        "qc-35|Temiscouata" to "47.68,-68.88",
        "qc-36|Akulivik" to "60.80,-78.20",
        "qc-38|Asbestos" to "45.77,-71.93",
        "qc-40|Puvirnituq" to "60.03,-77.28",
        "qc-41|Vanier" to "46.82,-71.26",
        "qc-42|Val-des-Monts" to "45.65,-75.67",
        "qc-45|La Sarre" to "48.80,-79.20",
        "qc-46|Contrecoeur" to "45.85,-73.23",
        "qc-47|Mont-Laurier" to "46.55,-75.50",
        "qc-48|Beauceville" to "46.20,-70.78",
        "qc-49|Beauharnois" to "45.32,-73.87",
        "qc-5|Granby" to "45.40,-72.73",
        "qc-50|Bécancour" to "46.33,-72.43",
        "qc-51|Bernières" to "46.69,-71.36",
        "qc-52|Blainville" to "45.67,-73.88",
        "qc-53|Boisbriand" to "45.62,-73.83",
        "qc-54|Bonaventure" to "48.05,-65.48",
        "qc-55|Candiac" to "45.38,-73.52",
        "qc-56|Carignan" to "45.45,-73.30",
        "qc-57|Carleton-sur-Mer" to "48.10,-66.13",
        "qc-58|Chambly" to "45.45,-73.28",
        "qc-59|Chelsea" to "45.50,-75.78",
        "qc-60|Coaticook" to "45.13,-71.80",
        "qc-61|Cowansville" to "45.20,-72.75",
        "qc-62|Delson" to "45.37,-73.55",
        "qc-63|Deux-Montagnes" to "45.53,-73.88",
        "qc-64|Dolbeau-Mistassini" to "48.88,-72.23",
        "qc-65|Donnacona" to "46.67,-71.75",
        "qc-66|Vaudreuil-Dorion" to "45.40,-74.03",
        "qc-67|Forillon" to "48.84,-64.34",
        "qc-68|Huntingdon" to "45.08,-74.17",
        "qc-69|Baie-James" to "52.00,-76.00",
        "qc-70|Kamouraska" to "47.57,-69.87",
        "qc-71|La Prairie" to "45.42,-73.50",
        "qc-72|Lac-Mégantic" to "45.58,-70.88",
        "qc-73|Lac-Saint-Jean" to "48.57,-72.23",
        "qc-74|Lanaudière" to "46.30,-73.20",
        "qc-76|Laval" to "45.58,-73.75",
        "qc-77|L'Islet" to "47.10,-70.35",
        "qc-78|Lévis" to "46.80,-71.18",
        "qc-81|Lorraine" to "45.68,-73.78",
        "qc-83|Magog" to "45.27,-72.15",
        "qc-84|Marieville" to "45.43,-73.17",
        "qc-85|Mascouche" to "45.75,-73.60",
        "qc-89|Mauricie" to "46.80,-72.97",
        "qc-90|Mingan" to "50.30,-64.03",
        "qc-92|Mont Saint-Hilaire" to "45.57,-73.20",
        "qc-93|Otterburn Park" to "45.53,-73.22",
        "qc-94|Gaspésie (Parc national)" to "48.93,-66.28",
        "qc-95|Forillon (National Park)" to "48.90,-64.35",
        "qc-96|Pincourt" to "45.38,-73.98",
        "qc-97|Port-Cartier" to "50.03,-66.87",
        "qc-98|Prévost" to "45.87,-74.08",
        "qc-99|Lac Raglan" to "61.66,-73.26",
        "qc-a0|Repentigny" to "45.73,-73.47",
        "qc-a1|Gouin (Réservoir)" to "48.63,-74.90",
        "qc-a2|Rigaud" to "45.48,-74.30",
        "qc-a3|Rosemère" to "45.63,-73.80",
        "qc-a5|Saint-Amable" to "45.65,-73.30",
        "qc-a6|Saint-Basile Le Grand" to "45.53,-73.28",
        "qc-a7|Saint-Constant" to "45.37,-73.57",
        "qc-a8|Sainte-Anne-Des-Monts" to "49.13,-66.50",
        "qc-a9|Sainte-Anne-Des-Plaines" to "45.77,-73.82",
        "qc-b0|Sainte-Catherine" to "45.40,-73.58",
        "qc-b1|Sainte-Julie" to "45.58,-73.33",
        "qc-b2|Sainte-Sophie" to "45.82,-73.90",
        "qc-b3|Sainte-Thérèse" to "45.63,-73.85",
        "qc-b4|Saint-Eustache" to "45.57,-73.90",
        "qc-b5|Saint-Félicien" to "48.65,-72.45",
        "qc-b6|Saint-Georges" to "46.12,-70.67",
        "qc-b7|Saint-Lazare" to "45.40,-74.13",
        "qc-b8|Saint-Lin-Laurentides" to "45.85,-73.77",
        "qc-b9|Saint-Luc" to "45.35,-73.30",
        "qc-c0|Saint-Michel-des-Saints" to "46.68,-73.92",
        "qc-c1|Saint-Nicéphore" to "45.83,-72.42",
        "qc-c2|Saint-Rémi" to "45.27,-73.62",
        "qc-c3|Saint-Sauveur" to "45.90,-74.17",
        "qc-c4|Saint-Timothée" to "45.29,-74.04",
        "qc-c6|Sorel-Tracy" to "46.03,-73.12",
        "qc-c7|Terrebonne" to "45.70,-73.63",
        "qc-c8|Thetford Mines" to "46.10,-71.30",
        "qc-c9|Tracy" to "46.03,-73.14",
        "qc-d0|Vallée de la Matapédia" to "48.17,-67.14",
        "qc-d2|Louiseville" to "46.25,-72.95",
        "qc-d3|Le Gardeur" to "45.75,-73.47",
        "qc-d4|Chandler" to "48.35,-64.68",
        // Saskatchewan
        "sk-1|Rosthern" to "52.66,-106.33",
        "sk-10|Oxbow" to "49.23,-102.17",
        "sk-11|Shaunavon" to "49.65,-108.42",
        "sk-12|Tisdale" to "52.85,-104.05",
        "sk-13|La Loche" to "56.49,-109.40",
        "sk-14|Lucky Lake" to "50.99,-107.13",
        "sk-15|Waskesiu Lake" to "53.92,-106.08",
        "sk-16|Maple Creek" to "49.91,-109.48",
        "sk-17|Hudson Bay" to "52.84,-102.38",
        "sk-18|Elbow" to "51.12,-106.60",
        "sk-19|Wynyard" to "51.77,-104.18",
        "sk-2|Biggar" to "52.06,-107.98",
        "sk-20|Key Lake" to "57.22,-105.63",
        "sk-21|Kindersley" to "51.47,-109.16",
        "sk-22|Meadow Lake" to "54.12,-108.44",
        "sk-23|Rosetown" to "51.55,-107.99",
        "sk-24|Moose Jaw" to "50.39,-105.55",
        "sk-25|Spiritwood" to "53.37,-107.52",
        "sk-26|Scott" to "52.37,-108.83",
        "sk-27|Prince Albert" to "53.22,-105.71",
        "sk-28|Val Marie" to "49.25,-107.73",
        "sk-29|Cypress Hills (Provincial Park)" to "49.63,-109.75",
        "sk-3|Canora" to "51.64,-102.43",
        "sk-30|Collins Bay" to "58.28,-103.63",
        "sk-31|Weyburn" to "49.66,-103.85",
        "sk-32|Regina" to "50.45,-104.61",
        "sk-33|Yorkton" to "51.21,-102.46",
        "sk-34|North Battleford" to "52.76,-108.29",
        "sk-35|Last Mountain Lake (Sanctuary)" to "51.37,-105.23",
        "sk-36|Stony Rapids" to "59.25,-105.84",
        "sk-37|Outlook" to "51.49,-107.05",
        "sk-38|La Ronge" to "55.12,-105.29",
        "sk-39|Buffalo Narrows" to "55.88,-108.52",
        "sk-4|Carlyle" to "49.64,-102.27",
        "sk-40|Saskatoon" to "52.14,-106.69",
        "sk-41|Swift Current" to "50.29,-107.79",
        "sk-42|Coronach" to "49.11,-105.51",
        "sk-43|Indian Head" to "50.53,-103.67",
        "sk-44|Uranium City" to "59.57,-108.61",
        "sk-45|Eastend" to "49.52,-108.82",
        "sk-46|Melfort" to "52.86,-104.61",
        "sk-47|Nipawin" to "53.36,-104.02",
        "sk-48|Broadview" to "50.38,-102.58",
        "sk-49|Watrous" to "51.69,-105.46",
        "sk-5|Fort Qu'Appelle" to "50.77,-103.79",
        "sk-50|Southend Reindeer" to "56.32,-103.27",
        "sk-51|Assiniboia" to "49.63,-105.99",
        "sk-52|Leader" to "50.89,-109.55",
        "sk-53|Estevan" to "49.14,-102.99",
        "sk-54|Rockglen" to "49.18,-105.95",
        "sk-55|Pelican Narrows" to "55.19,-102.93",
        "sk-56|Lloydminster" to "53.28,-109.98",
        "sk-6|Humboldt" to "52.20,-105.12",
        "sk-7|Kamsack" to "51.56,-101.90",
        "sk-8|Melville" to "50.93,-102.81",
        "sk-9|Moosomin" to "50.14,-101.67",
        // Yukon
        "yt-1|Kluane Lake" to "61.26,-138.77",
        "yt-10|Mayo" to "63.59,-135.90",
        "yt-11|Old Crow" to "67.57,-139.84",
        "yt-12|Faro" to "62.23,-133.36",
        "yt-13|Watson Lake" to "60.06,-128.70",
        "yt-14|Teslin" to "60.17,-132.72",
        "yt-15|Beaver Creek" to "62.38,-140.88",
        "yt-16|Whitehorse" to "60.70,-135.08",
        "yt-17|Carmacks" to "62.09,-136.30",
        "yt-2|Carcross" to "60.17,-134.71",
        "yt-3|Rancheria" to "60.09,-130.60",
        "yt-4|Dempster (Highway)" to "66.16,-137.15",
        "yt-5|Haines Junction" to "60.75,-137.51",
        "yt-6|Dawson" to "64.06,-139.43",
        "yt-7|Burwash Landing" to "61.36,-138.99",
        "yt-8|Ross River" to "61.98,-132.43",
        "yt-9|Rock River" to "66.98,-136.22")

    /**
     * Set by onMapReady. Together with calledGlobalLayoutListener it guards the camera fit in
     * getDataComplex, which needs both the map and its laid-out view.
     */
    private var calledOnMapReady = false
    /**
     * Becomes true on the first global layout of the map fragment's view.
     * CameraUpdateFactory.newLatLngBounds with padding needs a map view that already has a size,
     * and moving the camera with it before layout throws. For that reason getDataComplex skips the
     * fit until this flag is set.
     */
    private var calledGlobalLayoutListener = false
    /**
     * The initial 3 never reaches the map. onCreate overwrites it with the saved "mapType"
     * preference, which defaults to 0 there. onMapReady turns 0, 1 and 2 into normal, satellite
     * and hybrid, and any other value into terrain.
     */
    var myMapType = 3
    /**
     * Overwritten in onCreate from the "trafficOn" preference, which defaults to 1. onMapReady
     * enables traffic only when this is exactly 1; any other value leaves the map's traffic
     * setting as it was.
     */
    var trafficEnabled = 1
    var pm25Selected = true
    /**
     * Province index parsed from the MAP_INDEX extra in onCreate. getDataComplex reads it on every
     * fetch to choose the feed address, so changing it and refreshing would load a different
     * province.
     */
    var dataChoice = 0

    var myMarkers: ArrayList<MarkerOptions> = ArrayList()
    var centerUSA = LatLng(42.5558, -114.4701)

    /**
     * Opens the help page in whichever app handles a VIEW intent for that web address. The menu
     * item argument is not read.
     */
    fun clickedInfo(item: MenuItem) {
        // startActivity throws ActivityNotFoundException when no app can handle the VIEW intent,
        // and nothing here catches that.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://wildfire-app.example/app-help/wildfire-info.html"))
        startActivity(browserIntent)
    }

    /**
     * Opens a web map view centered on the current camera target. The coordinates come from the
     * camera, not from the blue marker, although the camera-move listener keeps the two together.
     */
    fun clickedDirections(item: MenuItem) {
        // cameraPosition.target is the point at the center of the visible map.
        val lat = mMap!!.cameraPosition.target.latitude
        val lng = mMap!!.cameraPosition.target.longitude

        // String templates format the doubles with toString, which always uses a period as the
        // decimal mark, so no locale clean-up is needed here, unlike in clickedLocationDetails.
        // The "16z" part of the path sets the zoom level.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/@$lat,$lng,16z"))
        startActivity(browserIntent)
    }

    /**
     * The MenuItem argument is ignored; the handler simply repeats the full map setup and
     * download.
     */
    fun clickedRefresh(item: MenuItem) {
        // Rerunning onMapReady with the stored map resets the map type and traffic, clears all
        // markers, replaces the camera-move listener and starts a fresh download. If the map has
        // not been delivered yet, mMap!! throws.
        onMapReady(mMap!!)
    }

    fun clickedFAQ(item: MenuItem) {

    }

    /**
     * Only shows the support address in a short toast; no email app is opened and the menu item is
     * not read.
     */
    fun clickedEmail(item: MenuItem) {
        Toast.makeText(applicationContext, "Please email support@wildfire-app.example", Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Shows the camera center's coordinates with six decimals in a dialog whose positive button
     * copies the same text to the clipboard.
     */
    fun clickedLocationDetails(item: MenuItem) {
        // The coordinate is turned into text and straight back into a Double before formatting,
        // which gives the same value as the camera target.
        val lat = mMap!!.cameraPosition.target.latitude.toString()
        // "%.6f" formats with the default locale. For example, a latitude of 43.6532 becomes
        // "43.653200", but in a locale that uses a decimal comma it becomes "43,653200", which the
        // replace calls below turn back into "43.653200".
        var latString = "%.6f".format(lat.toDouble())
        val lng = mMap!!.cameraPosition.target.longitude.toString()
        var lngString = "%.6f".format(lng.toDouble())
        // Locales with a decimal comma would otherwise break the "lat, lon" output
        latString = latString.replace(",", ".")
        // Only the decimal separator can be a comma here, because "%.6f" adds no grouping
        // separators, so replacing every comma changes just that one character.
        lngString = lngString.replace(",", ".")

        // setCancelable(false) means the back key and taps outside do not close the dialog, so one
        // of its two buttons must be used. Clicking the positive button also dismisses an
        // AlertDialog, so copying closes it as well.
        val builder = AlertDialog.Builder(this)
        // The message puts the label on one line and "lat, lon" on the next, for example
        // "Latitude/Longitude:\n43.653200, -79.383200".
        builder.setMessage("Latitude/Longitude:\n" + latString + ", " + lngString)
            .setCancelable(false)
            .setPositiveButton("Copy Lat/Lon") { dialog, id ->
                val clipboard =
                    this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip label is empty and the copied text is exactly the pair shown in the
                // dialog, for example "43.653200, -79.383200", without the label line.
                val clip = ClipData.newPlainText("", latString + ", " + lngString)
                // Replaces whatever the system clipboard held before with this single plain-text
                // clip.
                clipboard.setPrimaryClip(clip)
            }
            .setNegativeButton("Done") { dialog, id ->
                // Dismiss the dialog
                dialog.cancel()
            }
        // The dialog is created from the builder before its title is set, so the title is applied
        // to the dialog object rather than through the builder; the effect is the same.
        val alert = builder.create()
        alert.setTitle("Map Tools Location Details")
        alert.show()
    }

    fun clickedLocationNews(item: MenuItem) {

    }

    /**
     * Finds the entry in canadaCitiesDict nearest to the camera center, measured as straight-line
     * distance on the Earth, and opens the weather page for that entry's code. The search visits
     * every entry on each call.
     */
    fun clickedWeather(item: MenuItem) {
        // Despite the name, these hold the coordinates as text; they are parsed back into Double
        // inside the loop for every entry.
        val latDouble = mMap!!.cameraPosition.target.latitude.toString()
        val lngDouble = mMap!!.cameraPosition.target.longitude.toString()
        var nearestCity = ""
        // The starting distance is 100,000,000 meters, longer than any distance between two points
        // on the Earth. The first entry checked therefore always becomes the candidate, and
        // nearestCity is never left empty while the dictionary has entries.
        var nearestDistance = 100000000.0
        for ((key, value) in canadaCitiesDict) {
            // Location.distanceBetween writes the distance in meters into index 0 and, when the
            // array has room, the initial and final bearings into indexes 1 and 2. Only index 0 is
            // read here.
            var distanceArray = FloatArray(3)
            // Each value is split on its comma twice, once for each half. A value without a comma,
            // or with non-numeric text, would throw at this line.
            val mapLatLng = LatLng(value.split(",")[0].toDouble(), value.split(",")[1].toDouble())
            Location.distanceBetween(mapLatLng.latitude, mapLatLng.longitude, latDouble.toDouble(), lngDouble.toDouble(), distanceArray)
            // The comparison uses <=, so an entry at exactly the same distance as the current best
            // replaces it. For example, "bc-66|Victoria (University of)" and "bc-85|Victoria" both
            // hold 48.43,-123.37, so whichever of them the HashMap yields later wins.
            if (distanceArray[0] <= nearestDistance) {
                nearestDistance = distanceArray[0].toDouble()
                nearestCity = key
            }
        }

        // Keeps only the code before the pipe. For example, "on-143|Toronto" gives "on-143", and
        // the page name becomes "on-143_metric_e.html".
        val city = nearestCity.split("|")[0]
        val weatherUrl = "https://weather.gc.ca/city/pages/${city}_metric_e.html"
        // As with the other browser intents, this throws if no app can open a web address.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(weatherUrl)))
    }

    /**
     * Runs before the map exists. It loads the saved settings and the province choice, and then
     * requests the map. onMapReady, which uses those values, is called later through getMapAsync.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain a SupportMapFragment with the id map. Otherwise the cast below
        // fails with a ClassCastException or a null-cast exception.
        setContentView(R.layout.activity_aqmaps)
        super.setTitle("PM10 Air Quality Map")

        // Retrieve the map type and traffic setting from SharedPreferences
        val sharedPreferences = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        // These reads replace the field initializers, so the stored preferences always decide the
        // map type and traffic setting. A first run with no saved values gets map type 0, which
        // means normal, with traffic on.
        myMapType = sharedPreferences.getInt("mapType", 0)
        trafficEnabled = sharedPreferences.getInt("trafficOn", 1)

        // A missing extra throws at !!, and text that is not an integer makes toInt throw
        // NumberFormatException. For example, "8" selects the Alberta feed in getDataComplex.
        val mapIndex = intent.getStringExtra("MAP_INDEX")!!
        dataChoice = mapIndex.toInt()

        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        // getMapAsync calls onMapReady later on the main thread, and it can do so before or after
        // the first layout. That is why getDataComplex checks both readiness flags.
        mapFragment.getMapAsync(this)
        // The layout listener is never removed, so it runs on every layout pass; it only sets a
        // flag that stays true.
        mapFragment.requireView().viewTreeObserver.addOnGlobalLayoutListener {
            calledGlobalLayoutListener = true
        }
    }

    /**
     * Fetches the feed for dataChoice and redraws all markers from it. One Volley queue is
     * created on first use and reused by later calls. The response is handled on the main thread, so the map can be changed
     * directly. Failed requests leave the map as it was before this call, except that the blue
     * marker has already been removed.
     */
    private fun getDataComplex() {
        // The new queue is stored in the field within the same expression, so later calls reuse it
        // and onDestroy can stop it.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        // Remove blue marker
        blueMarker?.remove()
        // The British Columbia feed is the fallback: any dataChoice without a branch below, such
        // as 5, a negative number or anything above 9, keeps this address.
        var url = "https://aq-data.example/pm10-british-columbia.txt"
        // Indexes 0 to 4 and 6 to 9 each select one province's feed. For example, dataChoice 6
        // fetches the Prince Edward Island file and dataChoice 0 the Ontario file.
        when (dataChoice) {
            0 -> {
                // Ontario
                url = "https://aq-data.example/pm10-ontario.txt"
            }
            1 -> {
                // Quebec
                url = "https://aq-data.example/pm10-quebec.txt"
            }
            2 -> {
                // Nova Scotia
                url = "https://aq-data.example/pm10-nova-scotia.txt"
            }
            3 -> {
                // New Brunswick
                url = "https://aq-data.example/pm10-new-brunswick.txt"
            }
            4 -> {
                // Manitoba
                url = "https://aq-data.example/pm10-manitoba.txt"
            }
            6 -> {
                // Prince Edward Island
                url = "https://aq-data.example/pm10-prince-edward-island.txt"
            }
            7 -> {
                // Saskatchewan
                url = "https://aq-data.example/pm10-saskatchewan.txt"
            }
            8 -> {
                // Alberta
                url = "https://aq-data.example/pm10-alberta.txt"
            }
            9 -> {
                // Newfoundland and Labrador
                url = "https://aq-data.example/pm10-newfoundland-and-labrador.txt"
            }
        }

        // A new bounds builder is made on every call and captured by the response lambda. Points
        // from earlier fetches therefore never widen the camera fit, and a response only fits its
        // own points.
        val builder = LatLngBounds.Builder()
        // The request is a plain GET whose whole body arrives as one string. Parsing happens only
        // after the complete response is in.
        val stringRequest = StringRequest(
            Request.Method.GET, url,
            { response ->
                val linesList = response.split("\n")
                // Map wipe
                mMap!!.clear()
                // Reset together with the map so the list never carries entries from an earlier
                // response.
                myMarkers.clear()
                // Records whether any line had usable coordinates. LatLngBounds.Builder.build
                // throws IllegalStateException when no point was included, so the camera fit below
                // must depend on this flag.
                var hasPoints = false

                // Each line is split on "|". Lines with fewer than seven fields are skipped, such
                // as an empty final line after a trailing newline. Index 0 and any fields after
                // index 6 are never read.
                for (element in linesList) {
                    val levels = element.split("|")
                    // Seven fields are required because the highest index read is 6, the
                    // longitude. A shorter line would otherwise throw IndexOutOfBoundsException.
                    if (levels.count() >= 7) {
                        // Field layout: 1 is the UTC time, 2 the concentration, 3 a one-letter
                        // category code, 4 the instrument, 5 the latitude and 6 the longitude.
                        val latG = levels[5]
                        val lonG = levels[6]
                        // The concentration text is shown exactly as received; it is never parsed,
                        // so any text in this field appears in the title unchanged.
                        val pm25str = levels[2]
                        val instrument = levels[4]
                        val utc = levels[1]
                        var airQualityCategory = levels[3]
                        var aqiLevel = ""

                        // Turns the one-letter code into a category word and an approximate AQI
                        // range. The words chosen here are the keys that the color choice below
                        // matches. A code with no branch keeps its raw text and leaves aqiLevel
                        // empty.
                        when (airQualityCategory) {
                            "G" -> {
                                airQualityCategory = "Good"
                                aqiLevel = "AQI ~ 0-50"
                            }
                            "M" -> {
                                airQualityCategory = "Moderate"
                                aqiLevel = "AQI ~ 51-100"
                            }
                            "S" -> {
                                // The word has no spaces because it is matched as a key in the
                                // second when block; it also appears in the marker title as
                                // written.
                                airQualityCategory = "UnhealthySensitiveGroups"
                                aqiLevel = "AQI ~ 101-150"
                            }
                            "U" -> {
                                airQualityCategory = "Unhealthy"
                                aqiLevel = "AQI ~ 151-200"
                            }
                            "V" -> {
                                airQualityCategory = "VeryUnhealthy"
                                aqiLevel = "AQI ~ 201-300"
                            }
                            "H" -> {
                                airQualityCategory = "Hazardous"
                                aqiLevel = "AQI ~ 301-500"
                            }
                        }
                        // Transfer to map UI
                        if (latG.toDoubleOrNull() != null && lonG.toDoubleOrNull() != null) {
                            // Worked example: the line "x|18:00|12|M|ABC|45.42|-75.69" gives the
                            // title "12 μg/㎥, Moderate, AQI ~ 51-100" and the snippet "18:00 UTC,
                            // ABC", shown at 45.42,-75.69.
                            val titleString = "$pm25str μg/㎥, $airQualityCategory, $aqiLevel"
                            val snippetString = "$utc UTC, $instrument"
                            val ss = LatLng(latG.toDouble(), lonG.toDouble())

                            // The point is added to the camera bounds before its category is
                            // checked. A line with an unknown code therefore still widens the fit
                            // and sets hasPoints, even though the when block below adds no marker
                            // for it.
                            builder.include(ss)
                            hasPoints = true

                            // Colors rise with severity: green, yellow, orange, red, and violet
                            // for both VeryUnhealthy and Hazardous. The returned Marker objects
                            // are not kept, so only a later mMap.clear() removes them.
                            when (airQualityCategory) {
                                "Good" -> {
                                    // Every branch builds the same options except for the hue, so
                                    // the title, snippet and position come from the values
                                    // computed above.
                                    mMap!!.addMarker(
                                        MarkerOptions()
                                            .position(ss)
                                            .title(titleString)
                                            .snippet(snippetString)
                                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                                    )

                                }
                                "Moderate" -> {
                                    mMap!!.addMarker(
                                        MarkerOptions()
                                            .position(ss)
                                            .title(titleString)
                                            .snippet(snippetString)
                                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW))
                                    )
                                }
                                "UnhealthySensitiveGroups" -> {
                                    mMap!!.addMarker(
                                        MarkerOptions()
                                            .position(ss)
                                            .title(titleString)
                                            .snippet(snippetString)
                                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
                                    )
                                }
                                "Unhealthy" -> {
                                    mMap!!.addMarker(
                                        MarkerOptions()
                                            .position(ss)
                                            .title(titleString)
                                            .snippet(snippetString)
                                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                                    )
                                }
                                "VeryUnhealthy" -> {
                                    // Shares its hue with Hazardous, so these two categories can
                                    // be told apart on the map only by the title text.
                                    mMap!!.addMarker(
                                        MarkerOptions()
                                            .position(ss)
                                            .title(titleString)
                                            .snippet(snippetString)
                                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET))
                                    )
                                }
                                "Hazardous" -> {
                                    // Hazardous readings are drawn with the same violet hue as
                                    // VeryUnhealthy; only the title text differs.
                                    mMap!!.addMarker(
                                        MarkerOptions()
                                            .position(ss)
                                            .title(titleString)
                                            .snippet(snippetString)
                                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET))
                                    )
                                }
                            }
                        }
                    }
                }
                // Ensure the map has been initialized.
                if (calledOnMapReady && calledGlobalLayoutListener && hasPoints) {
                    // The bounds are the smallest box that holds every included point, including
                    // points whose category produced no marker.
                    val bounds = builder.build()
                    // Pads the fit by 20 pixels on each edge so markers at the edge stay visible.
                    // moveCamera jumps without animation.
                    mMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20))
                }
                // Add blue marker
                blueMarker?.remove()
                // The new blue marker is placed at the camera target, which is the fitted center
                // when the fit above ran, and the previous center otherwise. The camera-move
                // listener from onMapReady then keeps it centered. Its icon is a drawable resource
                // turned into a bitmap by bitmapDescriptorFromVector.
                blueMarker = mMap!!.addMarker(
                    MarkerOptions()
                        .position(mMap!!.cameraPosition.target)
                        .title("Map Tools for the ⋮ Side Menu")
                        .snippet("The ⋮ Side Menu options are centered here.")
                        .icon(this.bitmapDescriptorFromVector(this.applicationContext, R.drawable.ic_baseline_add_24))
                        .draggable(false)
                )
            },
            { error ->
                Toast.makeText(applicationContext, "Could not load air quality data.", Toast.LENGTH_SHORT).show()
            }
        )
        // Adding the request starts it in the background. getDataComplex returns right away,
        // before any marker is drawn; the map changes only when the response callback runs.
        queue.add(stringRequest)
    }

    /**
     * Draws a drawable resource, typically a vector, into a bitmap at its intrinsic size, because
     * marker icons are built from bitmaps. A missing resource makes the !! inside throw. A
     * drawable with no intrinsic size would make createBitmap fail, since it needs positive
     * dimensions.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor {
        // Retrieve the Vector drawable
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)!!
        // Set the bounds of the Drawable
        vectorDrawable.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        // Create a bitmap
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        // Create a canvas and draw the Vector drawable onto the bitmap
        val canvas = Canvas(bitmap)
        // Drawing uses the bounds set above. Without setBounds a drawable's bounds are empty, so
        // nothing would be painted and the bitmap would stay fully transparent.
        vectorDrawable.draw(canvas)
        // Return the bitmap as a BitmapDescriptor
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Configures the map once it is available and loads the air quality data.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        // Runs once through getMapAsync and again on every refresh through clickedRefresh, with
        // the same map. Every step here must therefore be safe to repeat.
        mMap = googleMap
        // Stays true from now on, since no code resets it; refreshes only confirm it.
        calledOnMapReady = true
        // The stored preference value chooses the map type: 0 normal, 1 satellite, 2 hybrid,
        // anything else terrain. For example, the field's initial value of 3 would give terrain,
        // but onCreate always replaces it first.
        when (myMapType) {
            0 -> mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
            1 -> mMap!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
            else -> mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }
        // Clearing here empties the map as soon as the fetch starts. If the download then fails,
        // the map stays empty, because the error callback only shows a toast.
        mMap!!.clear()
        // Traffic is only ever switched on here; when the value is not 1, the current state is
        // kept, which on a refresh is whatever an earlier call set.
        if (trafficEnabled == 1) {
            mMap!!.isTrafficEnabled = true
        }
        // Hides the toolbar buttons that the map shows after a marker is tapped.
        mMap!!.uiSettings.isMapToolbarEnabled = false
        // Setting the listener replaces any earlier one, so repeated refreshes do not stack
        // listeners. While a fetch is running, blueMarker still refers to the marker that was
        // removed at its start, until the response creates a new one.
        mMap!!.setOnCameraMoveListener {
            // This will be called during the camera move
            blueMarker?.setPosition(mMap!!.cameraPosition.target)
        }
        // The fetch starts last, so the map type, the flag and the listener are all in place
        // before a response can arrive.
        getDataComplex()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Builds the options menu from the canweather resource; returning true makes the menu
        // show.
        menuInflater.inflate(R.menu.canweather, menu)
        return true
    }

    override fun onDestroy() {
        // Stops the cache and network dispatcher threads of the one queue this activity created.
        // The safe call does nothing if no fetch ever ran.
        requestQueue?.stop()
        super.onDestroy()
    }

}
