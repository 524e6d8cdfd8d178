/*
 * Declares HistoryLatLng, an empty class with no members of its own.
 */
package com.dornerel.map.model

class HistoryLatLng
