/*
 * A plain mutable record of string properties, each defaulting to the empty string, with no
 * methods, so any parsing or checking is left to the code that fills or reads it.
 */
package com.ixtara.wildfire

/**
 * Only the implicit no-argument constructor exists, so callers create an instance and then set
 * properties one at a time; any property never set stays empty, not null.
 */
class IRWINDetails {

    var objectID: String = ""
    var irwinID: String = ""
    var dispatchCenterID: String = ""
    var fireBehavior1: String = ""
    var fireBehavior2: String = ""
    var fireBehavior3: String = ""
    var fireBehavior4: String = ""
    var fireCause: String = ""
    var fireCause1: String = ""
    var fireCause2: String = ""
    var fireCode: String = ""
    var fireDepartmentID: String = ""
    var fireMGMTComplexity: String = ""
    /**
     * Held as text rather than a date type, so comparing or ordering these values means parsing
     * them first.
     */
    var fireOutDateTime: String = ""
    var fsConfinePercent: String = ""
    var fsFullSuppPercent: String = ""
    var fsMonitorPercent: String = ""
    var fsPointZonePercent: String = ""
    var fsJobCode: String = ""
    var fsOverrideCode: String = ""
    var gacc: String = ""
    var incidentManagementOrg: String = ""
    var incidentShortDescription: String = ""
    var incidentTypeCategory: String = ""
    var incidentTypeKind: String = ""
    /**
     * This flag is a string, not a Boolean, and the class puts no limit on the text it holds.
     */
    var isMultiJurisdictional: String = ""
    var isUnifiedCommand: String = ""
    var localIncidentIdentifier: String = ""
    /**
     * Held as a string, so it must be converted before any arithmetic, and an unset value is
     * empty, which toInt() rejects with a NumberFormatException.
     */
    var percentContained: String = ""
    var percentToBeContained: String = ""
    var pooCity: String = ""
    var pooCounty: String = ""
    var pooDispatchCenterID: String = ""
    var pooFips: String = ""
    var pooJurisdictionalAgency: String = ""
    var pooJurisdictionalUnit: String = ""
    var pooJurisUnitParentUnit: String = ""
    var pooLandownerCategory: String = ""
    var pooLandownerKind: String = ""
    var pooLegalDescPrinMeridian: String = ""
    var pooLegalDescQtr: String = ""
    var pooLegalDescQtrQtr: String = ""
    var pooLegalDescRange: String = ""
    var pooLegalDescSection: String = ""
    var pooLegalDescTownship: String = ""
    var pooRedServiceArea: String = ""
    var pooProtectingAgency: String = ""
    var pooProtectingUnit: String = ""
    var pooState: String = ""
    var predominantFuelGroup: String = ""
    var predominantFuelModel: String = ""
    var primaryFuelModel: String = ""
    var secondaryFuelModel: String = ""
    var totalIncidentPersonnel: String = ""
    var length: String = ""
}
