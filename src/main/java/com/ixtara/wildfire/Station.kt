package com.ixtara.wildfire

/**
 * One nearby weather station as WeatherActivity reads it from a feed line; used only as a map key.
 */
data class Station(
    val name: String,
    val latitude: String,
    val longitude: String,
    val field3: String,
    val field0: String,
    val gust: String,
    val windSpeed: String,
    val windDirection: String,
    val text: String,
    val temperature: String,
    val weather: String,
    val time: String,
    val distance: String
)
