/*
 * Builds the list of font families available on the device from the system font configuration XML
 * files, adding names read from each font file's OpenType naming table. readAvailableFamilies
 * seeds three generic families into an insertion-ordered map keyed by lowercase name. It then
 * passes that map through parseFontConfig for each readable config file. Each family's font
 * entries are located on disk by resolveFontInfo and resolveFontFile, and readFontDisplayName
 * reads their binary headers for a display name. At the end every family gets a CJK preview path
 * and is flattened into a string map.
 */
package com.zalratec.pengdu

import java.io.File
import java.io.FileReader
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object SystemFontRegistry {
  /**
   * Read in this order; a later file only overrides a family's display name or preview path when
   * it resolves a non-null value.
   */
  private val FONT_CONFIG_PATHS = listOf(
    "/system/etc/fonts.xml",
    "/system/etc/system_fonts.xml",
    "/product/etc/fonts.xml",
    "/system_ext/etc/fonts.xml",
    "/product/etc/fonts_customization.xml",
  )

  /**
   * Search order for font files; a file's partition directory is tried before this list.
   */
  private val FONT_DIRECTORY_CANDIDATES = listOf(
    "/system/fonts",
    "/product/fonts",
    "/system_ext/fonts",
    "/vendor/fonts",
    "/odm/fonts",
  )

  /**
   * Seeded first, so these three always appear, and appear first, even when no config file can be
   * read.
   */
  private val FALLBACK_FAMILIES = listOf("serif", "sans-serif", "monospace")

  fun readAvailableFamilies(): List<Map<String, String>> {
    val collector = linkedMapOf<String, SystemFontFamily>()

    FALLBACK_FAMILIES.forEach { family ->
      collector[family.lowercase(Locale.ROOT)] = SystemFontFamily(family = family)
    }

    FONT_CONFIG_PATHS.forEach { path ->
      val configFile = File(path)
      if (!configFile.exists() || !configFile.canRead()) {
        return@forEach
      }

      // Parse errors are swallowed, so families merged before the failure point in a malformed
      // file are kept.
      runCatching {
        parseFontConfig(configFile, collector)
      }
    }

    val serifCjkPreviewPath = resolveFirstExistingFontPath(
      "NotoSerifCJK-Regular.ttc",
      "Oplus-Serif.ttf",
    )
    val sansCjkPreviewPath = resolveFirstExistingFontPath(
      "NotoSansCJK-Regular.ttc",
      "SysSans-Hans-Regular.ttf",
      "SysSans-Hant-Regular.ttf",
    )

    // This replaces any CJK path set earlier: sans-serif and monospace get the sans path, and
    // every other family gets the serif path. When the chosen path is null, toMap leaves the key
    // out.
    return collector.values.map { family ->
      family
        .copy(
          previewCjkPath = when (family.family.lowercase(Locale.ROOT)) {
            "sans-serif", "monospace" -> sansCjkPreviewPath
            else -> serifCjkPreviewPath
          },
        )
        .toMap()
    }
  }

  private fun parseFontConfig(
    configFile: File,
    collector: LinkedHashMap<String, SystemFontFamily>,
  ) {
    FileReader(configFile).use { reader ->
      val parser = XmlPullParserFactory.newInstance().newPullParser()
      parser.setInput(reader)

      var currentFamily: String? = null
      var currentCandidates = mutableListOf<FontCandidate>()

      // The parser advances once per pass. After readFontCandidate returns, it sits on the font's
      // END_TAG, which this next() steps past.
      while (parser.eventType != XmlPullParser.END_DOCUMENT) {
        when (parser.eventType) {
          XmlPullParser.START_TAG -> {
            val tagName = parser.name
            // A family with a missing or empty name leaves currentFamily null, so its fonts are
            // skipped and its end tag adds nothing.
            if (tagName == "family") {
              currentFamily = sanitizeFamilyName(parser.getAttributeValue(null, "name"))
              currentCandidates = mutableListOf()
            } else if (tagName == "font" && currentFamily != null) {
              readFontCandidate(parser)?.let(currentCandidates::add)
            }
          }
          XmlPullParser.END_TAG -> {
            if (parser.name == "family") {
              currentFamily?.let { familyName ->
                val familyKey = familyName.lowercase(Locale.ROOT)
                // The first-seen spelling of the name is kept, and each field takes the newly
                // resolved value or else the earlier one. If a later config lists "sans-serif" but
                // none of its files are found, the earlier preview path stays.
                val previous = collector[familyKey]
                val resolvedFont = resolveFontInfo(configFile, currentCandidates)
                collector[familyKey] = SystemFontFamily(
                  family = previous?.family ?: familyName,
                  displayName = resolvedFont.displayName ?: previous?.displayName,
                  previewPath = resolvedFont.previewPath ?: previous?.previewPath,
                  previewCjkPath = previous?.previewCjkPath,
                )
              }
              currentFamily = null
              currentCandidates = mutableListOf()
            }
          }
        }
        parser.next()
      }
    }
  }

  /**
   * Attributes are only readable at the START_TAG, so this one is captured before the loop moves
   * the parser on.
   */
  private fun readFontCandidate(parser: XmlPullParser): FontCandidate? {
    val postScriptName = sanitizeFamilyName(parser.getAttributeValue(null, "postScriptName"))
    var text: String? = null
    val startDepth = parser.depth

    while (true) {
      when (parser.next()) {
        XmlPullParser.TEXT, XmlPullParser.CDSECT -> {
          // Only the first non-blank text inside the font element is used, even when it comes from
          // a nested tag.
          if (text == null) {
            text = parser.text?.trim()?.takeIf(String::isNotEmpty)
          }
        }
        XmlPullParser.END_TAG -> {
          // The depth check stops the loop only at the font's own closing tag, not at a nested
          // one.
          if (parser.depth == startDepth && parser.name == "font") {
            break
          }
        }
      }
    }

    return text?.trim()?.takeIf(String::isNotEmpty)?.let { FontCandidate(fileName = it, postScriptName = postScriptName) }
  }

  /**
   * The first candidate that yields a file path, a display name or a postScriptName wins, so list
   * order decides. An empty list returns empty info, so the merge keeps the earlier values.
   */
  private fun resolveFontInfo(configFile: File, candidates: List<FontCandidate>): ResolvedFontInfo {
    for (candidate in candidates) {
      val fontFile = resolveFontFile(configFile, candidate.fileName)
      val previewPath = fontFile?.absolutePath
      val displayName = fontFile?.let(::readFontDisplayName)
      if (!displayName.isNullOrBlank() || !previewPath.isNullOrBlank() || !candidate.postScriptName.isNullOrBlank()) {
        return ResolvedFontInfo(
          displayName = displayName ?: candidate.postScriptName,
          previewPath = previewPath,
        )
      }
    }

    return ResolvedFontInfo()
  }

  private fun resolveFontFile(configFile: File, relativePath: String): File? {
    val normalized = relativePath.trim()
    if (normalized.isEmpty()) {
      return null
    }

    // An absolute path is used as-is, with no directory search.
    val direct = File(normalized)
    if (direct.isAbsolute) {
      return direct.takeIf { it.exists() && it.canRead() }
    }

    // Prefer the fonts directory of the partition the config file lives on
    val configPath = configFile.absolutePath
    val baseDirectory = when {
      configPath.startsWith("/product/") -> "/product/fonts"
      configPath.startsWith("/system_ext/") -> "/system_ext/fonts"
      configPath.startsWith("/vendor/") -> "/vendor/fonts"
      configPath.startsWith("/odm/") -> "/odm/fonts"
      else -> "/system/fonts"
    }

    // The linked set tries the partition directory first and drops its repeat in the list. For
    // /product/etc/fonts.xml and "A.ttf", it tries /product/fonts/A.ttf, then /system/fonts,
    // /system_ext/fonts, /vendor/fonts and /odm/fonts.
    val candidateFiles = linkedSetOf<File>()
    candidateFiles.add(File(baseDirectory, normalized))
    FONT_DIRECTORY_CANDIDATES.forEach { directory ->
      candidateFiles.add(File(directory, normalized))
    }

    return candidateFiles.firstOrNull { it.exists() && it.canRead() }
  }

  /**
   * File-name priority outranks directory order: every directory is checked for the first name
   * before the second name is tried.
   */
  private fun resolveFirstExistingFontPath(vararg fileNames: String): String? {
    fileNames.forEach { fileName ->
      FONT_DIRECTORY_CANDIDATES.forEach { directory ->
        val candidate = File(directory, fileName)
        if (candidate.exists() && candidate.canRead()) {
          return candidate.absolutePath
        }
      }
    }
    return null
  }

  private fun readFontDisplayName(fontFile: File): String? {
    // Any I/O failure, such as reading past the end of a short file, gives null. The inner return
    // null statements leave this function directly, because runCatching and use are inline.
    return runCatching {
      RandomAccessFile(fontFile, "r").use { raf ->
        val sfntOffset = readSfntOffset(raf) ?: return null
        raf.seek(sfntOffset)
        // Skips sfntVersion, then reads numTables and skips the three binary-search fields of the
        // table directory.
        raf.readInt()

        val numTables = raf.readUnsignedShort()
        raf.skipBytes(6)

        var nameTableOffset: Long? = null
        // Each 16-byte table record holds a tag, checksum, offset and length; if "name" appears
        // more than once, the last one wins.
        repeat(numTables) {
          val tableTag = readTag(raf)
          raf.readInt()
          val tableOffset = readUInt32(raf)
          raf.readInt()

          if (tableTag == "name") {
            nameTableOffset = tableOffset
          }
        }

        val offset = nameTableOffset ?: return null
        readNameTable(raf, offset)
      }
    }.getOrNull()?.trim()?.takeIf(String::isNotEmpty)
  }

  // For font collections (ttcf), returns the offset of the first font in the collection
  private fun readSfntOffset(raf: RandomAccessFile): Long? {
    raf.seek(0L)
    val tag = readTag(raf)
    if (tag != "ttcf") {
      raf.seek(0L)
      return 0L
    }

    // Skips the collection version. The first offset after numFonts belongs to the first face, and
    // only that face is read.
    raf.readInt()
    val numFonts = raf.readInt()
    return if (numFonts <= 0) null else readUInt32(raf)
  }

  private fun readNameTable(raf: RandomAccessFile, tableOffset: Long): String? {
    raf.seek(tableOffset)
    raf.readUnsignedShort()
    // The naming-table header holds the version (skipped), the record count and the string storage
    // offset; each 12-byte record follows.
    val recordCount = raf.readUnsignedShort()
    val stringStorageOffset = raf.readUnsignedShort()

    val records = mutableListOf<NameRecord>()
    repeat(recordCount) {
      records.add(
        NameRecord(
          platformId = raf.readUnsignedShort(),
          encodingId = raf.readUnsignedShort(),
          languageId = raf.readUnsignedShort(),
          nameId = raf.readUnsignedShort(),
          length = raf.readUnsignedShort(),
          offset = raf.readUnsignedShort(),
        ),
      )
    }

    // Records whose encoding cannot be decoded, or whose text is blank, are dropped before
    // scoring. maxByOrNull keeps the first record on a tie.
    val preferredNameIds = listOf(16, 1, 4, 6)
    return records
      .mapNotNull { record ->
        val value = decodeNameRecord(raf, tableOffset, stringStorageOffset, record)
          ?.takeIf(String::isNotBlank)
          ?: return@mapNotNull null
        if (record.nameId !in preferredNameIds) {
          return@mapNotNull null
        }
        record to value
      }
      .maxByOrNull { (record, value) -> nameRecordScore(record, value) }
      ?.second
  }

  private fun decodeNameRecord(
    raf: RandomAccessFile,
    tableOffset: Long,
    stringStorageOffset: Int,
    record: NameRecord,
  ): String? {
    if (record.length <= 0) {
      return null
    }

    // String offsets are relative to the storage area. With a table at 1000, storage at 200 and a
    // record offset of 36, reading starts at byte 1236.
    val contentOffset = tableOffset + stringStorageOffset + record.offset
    val bytes = ByteArray(record.length)
    raf.seek(contentOffset)
    raf.readFully(bytes)

    // Platforms 0 and 3 are decoded as UTF-16BE whatever their encodingId. Platform 1 is decoded
    // as Mac Roman only when the JVM provides that charset.
    val charset = when (record.platformId) {
      0, 3 -> StandardCharsets.UTF_16BE
      1 -> runCatching { Charset.forName("x-MacRoman") }.getOrNull()
      else -> null
    } ?: return null

    return String(bytes, charset).replace("\u0000", "").trim().takeIf(String::isNotEmpty)
  }

  // Ranks name records by name id, platform and language, preferring names that contain spaces
  private fun nameRecordScore(record: NameRecord, value: String): Int {
    // The name id dominates in steps of 100. A platform 3, language 1033, nameId 1 value "Noto
    // Sans" scores 300+40+20+5=365. That beats any platform 1 nameId 1 record, whose maximum is
    // 345, but loses to any nameId 16 record, which scores at least 400.
    var score = when (record.nameId) {
      16 -> 400
      1 -> 300
      4 -> 200
      6 -> 100
      else -> 0
    }
    score += when (record.platformId) {
      3 -> 40
      0 -> 30
      1 -> 20
      else -> 0
    }
    score += when (record.languageId) {
      1033 -> 20
      0 -> 10
      else -> 0
    }
    if (value.contains(' ')) {
      score += 5
    }
    return score
  }

  private fun readTag(raf: RandomAccessFile): String {
    val bytes = ByteArray(4)
    raf.readFully(bytes)
    // ISO-8859-1 maps each byte to one char, so tags compare as four-character strings.
    return String(bytes, StandardCharsets.ISO_8859_1)
  }

  private fun readUInt32(raf: RandomAccessFile): Long {
    // The mask keeps offsets of 2^31 or more positive.
    return raf.readInt().toLong() and 0xFFFFFFFFL
  }

  private fun sanitizeFamilyName(raw: String?): String? {
    // Only one quote is removed from each end, after trimming, and the result is not trimmed
    // again.
    val normalized = raw?.trim()?.removePrefix("\"")?.removeSuffix("\"") ?: return null
    return normalized.takeIf(String::isNotEmpty)
  }

  private data class SystemFontFamily(
    val family: String,
    val displayName: String? = null,
    val previewPath: String? = null,
    val previewCjkPath: String? = null,
  ) {
    /**
     * "family" always comes first; null or blank optional values are left out.
     */
    fun toMap(): Map<String, String> {
      val map = linkedMapOf("family" to family)
      displayName?.takeIf(String::isNotBlank)?.let { map["displayName"] = it }
      previewPath?.takeIf(String::isNotBlank)?.let { map["previewPath"] = it }
      previewCjkPath?.takeIf(String::isNotBlank)?.let { map["previewCjkPath"] = it }
      return map
    }
  }

  private data class ResolvedFontInfo(
    val displayName: String? = null,
    val previewPath: String? = null,
  )

  private data class FontCandidate(
    val fileName: String,
    val postScriptName: String? = null,
  )

  private data class NameRecord(
    val platformId: Int,
    val encodingId: Int,
    val languageId: Int,
    val nameId: Int,
    val length: Int,
    val offset: Int,
  )
}
