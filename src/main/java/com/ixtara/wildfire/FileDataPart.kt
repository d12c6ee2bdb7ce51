package com.ixtara.wildfire

/**
 * Custom class to hold file data.
 *
 * @param fileName Name of the file
 * @param data Content of the file
 * @param type Type of the file
 */
class FileDataPart(var fileName: String?, var data: ByteArray, var type: String)
