/*
 * Models one US state section, id 13 named "usfl", as an ordered list of field definitions.
 * Building an instance fills every field with its default, and the companion decode builds such an
 * instance and then runs decodeWithGpc on the encoded text.
 */
package com.usercentrics.gpp.core.sections

import com.usercentrics.gpp.core.errors.GppDecodingError
import com.usercentrics.gpp.core.errors.GppFieldError
import com.usercentrics.gpp.core.model.FieldDefinition
import com.usercentrics.gpp.core.model.FieldType
import obfuscation.strings.StringDecryptor

class UsFlSection : UsStateSection() {
    override val sectionId: Int = 13
    override val sectionName: String = "usfl"
    /**
     * Fields keep this order. Version has width 6 and every other field width 2. Each array
     * default holds as many zeros as its maxIntValue: eight for SensitiveDataProcessing, three for
     * KnownChildSensitiveDataConsents.
     */
    override val coreFieldDefinitions: List<FieldDefinition> = listOf(
        FieldDefinition("Version", FieldType.INT, 6, defaultValue = 1),
        FieldDefinition("ProcessingNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SaleOptOutNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("TargetedAdvertisingOptOutNotice", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("SaleOptOut", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition(StringDecryptor.decrypt(935), FieldType.INT, 2, defaultValue = 0),
        FieldDefinition(
            "SensitiveDataProcessing", FieldType.INT_ARRAY, 2,
            maxIntValue = 8,
            defaultValue = List(8) { 0 }
        ),
        FieldDefinition(
            "KnownChildSensitiveDataConsents", FieldType.INT_ARRAY, 2,
            maxIntValue = 3,
            defaultValue = List(3) { 0 }
        ),
        FieldDefinition("AdditionalDataProcessingConsent", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("MspaCoveredTransaction", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("MspaOptOutOptionMode", FieldType.INT, 2, defaultValue = 0),
        FieldDefinition("MspaServiceProviderMode", FieldType.INT, 2, defaultValue = 0)
    )

    init {
        // This runs after this class's property initializers, so sectionId, sectionName and
        // coreFieldDefinitions are already set when defaults are applied.
        initializeDefaults()
    }

    companion object {
        /**
         * Each call decodes into a fresh instance that starts from defaults. Both declared errors
         * propagate to the caller.
         */
        @Throws(GppDecodingError::class, GppFieldError::class)
        fun decode(encodedString: String): UsFlSection =
            UsFlSection().apply { decodeWithGpc(encodedString) }
    }
}
