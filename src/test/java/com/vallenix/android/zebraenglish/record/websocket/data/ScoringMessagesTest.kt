/*
 * Checks the JSON mapping of scoring socket messages. Upstream messages are written with writeJson
 * and compared as parsed JSON trees. Downstream messages are read through a base class whose
 * numeric "type" field picks the concrete class. An unmapped type number reads as null, while a
 * non-object or a non-numeric type throws JsonParseException. The same number can select different
 * classes in the two downstream hierarchies: 3 is a multi-text score under BaseDownstreamMessage
 * but a recite message under the poetry base.
 */
package com.vallenix.android.zebraenglish.record.websocket.data

import com.google.gson.JsonParseException
import com.zebra.flowinfinite.audiorecognize.record.data.BaseChinesePoetryReciteDownstreamMessage
import com.zebra.flowinfinite.audiorecognize.record.data.ChinesePoetryReciteDownstreamMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.JsonParser
import com.google.gson.JsonParser as Json

@RunWith(RobolectricTestRunner::class)
class ScoringMessagesTest {
    /**
     * Parsing both sides means key order and whitespace in the writeJson output cannot fail the
     * test; only the tree has to match.
     */
    private fun assertJson(expected: String, actual: String) = assertEquals(Json.parseString(expected), Json.parseString(actual))

    @Test
    fun upstreamMessagesSerialiseToTheSocketsJson() {
        val init = InitUpstreamMessage().apply {
            text = "cat"
            params = mapOf("mode" to "word")
        }
        // The pronunciation key is written even though the test never sets it.
        assertJson("""{"type":1,"text":"cat","pronunciation":"","params":{"mode":"word"}}""", init.writeJson())
        // The length argument 3 limits the packet to the first three of the four bytes. The
        // expected packet equals the one built from the three-byte array below, and packetIndex
        // stays 0.
        val data = DataUpstreamMessage().apply { setPacketData(byteArrayOf(1, 2, 3, 4), 3) }
        assertJson("""{"type":2,"packet":"AQID\n","packetIndex":0}""", data.writeJson())
        val video = VideoControlUpstreamMessage().apply { setPacketData(byteArrayOf(1, 2, 3), 3, 1500) }
        // The third argument, 1500, is written as the string "1500" under params.videoProgress,
        // next to the same packet fields that a data message has.
        assertJson("""{"type":2,"packet":"AQID\n","packetIndex":0,"params":{"videoProgress":"1500"}}""", video.writeJson())
        assertJson("""{"type":1,"text":"xxx"}""", VideoControlInitUpStreamMessage().writeJson())
        assertJson("""{"type":6}""", ExtraInfoUpstreamMessage().writeJson())
    }

    @Test
    fun downstreamMessagesAreReadByTheirType() {
        // The cast only holds because type 1 resolves to ScoreDownstreamMessage.
        val score = JsonParser.fromJson(
            """{"type":1,"score":90.5,"star":1,"scoreReport":{"star":3,"wordReports":[{"name":"cat","phones":[{}]}]}}""",
            BaseDownstreamMessage::class.java
        ) as ScoreDownstreamMessage
        assertEquals(90.5, score.score, 0.0)
        // The star comes from scoreReport (3), not from the top-level star (1), so the nested
        // report wins.
        assertEquals(3, score.star)
        assertEquals("cat", score.wordReports!!.single().name)
        val multi = JsonParser.fromJson(
            """{"type":3,"multiTextsScoreReport":{"star":2,"wordReports":[{"name":"dog"}]}}""",
            BaseDownstreamMessage::class.java
        ) as ScoreDownstreamMessage4MultiTexts
        assertEquals(2, multi.star)
        assertEquals("dog", multi.wordReports!!.single().name)
        // Type 4 has no class, so the result is null rather than an exception.
        assertNull(JsonParser.fromJson("""{"type":4}""", BaseDownstreamMessage::class.java))

        val recite = JsonParser.fromJson(
            """{"type":3,"wordReports":[{"name":"床","miss":true}],"mask":[1,0]}""",
            BaseChinesePoetryReciteDownstreamMessage::class.java
        ) as ChinesePoetryReciteDownstreamMessage
        assertEquals(true, recite.wordReports!!.single()!!.miss)
        assertEquals(listOf(1, 0), recite.mask)
        // Type 1 has no class in the poetry hierarchy, so it also reads as null.
        assertNull(JsonParser.fromJson("""{"type":1}""", BaseChinesePoetryReciteDownstreamMessage::class.java))
        // A JSON array cannot carry a type field, and it fails with JsonParseException.
        assertThrows(JsonParseException::class.java) { JsonParser.fromJson("[]", BaseDownstreamMessage::class.java) }
        assertThrows(JsonParseException::class.java) {
            JsonParser.fromJson("""{"type":"x"}""", BaseChinesePoetryReciteDownstreamMessage::class.java)
        }
    }
}
