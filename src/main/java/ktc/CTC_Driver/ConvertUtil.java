/*
 * Turns server responses into string-keyed maps along two paths: one downloads XML over HTTP and
 * reads the child elements of a named tag, the other walks a binary record made of fixed 10-byte
 * item names, one-byte lengths and values. DownloadAPIData fetches the text and hands it to
 * DomParse for a single record, or to the three-argument DomParseArr for repeated records, which
 * joins repeated names with commas. ConvertData and ConvertDataArr decode the binary form, reading
 * little-endian numbers through ByteToShort, ByteToInt and ByteToLong and text through
 * ByteToString or EUC-KR. The remaining methods build little-endian byte arrays, turn guidance
 * codes into Korean labels and pad time parts. No fields are held, so calls need no particular
 * order.
 */
package ktc.CTC_Driver;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every method builds and returns a new map, array or string and reads no instance state, so one
 * instance can be shared.
 */
public class ConvertUtil {
    public ConvertUtil() {

    }

    /**
     * 주소값을 기반으로 서버에서 데이터를 HTTP 통신을 통해 다운로드 받아 파싱한다.
     * 
     * @return 결과 데이터(HashMap 형식)
     */

    public HashMap DownloadAPIData(String addr, String Param, String strType, String Node1, String Node2) {
        // Failures never reach the caller. A bad URL, an I/O error or a non-200 status leaves the
        // text empty, and parsing that empty text throws inside the parse method, which then
        // returns an empty map.
        HashMap map = new HashMap();
        StringBuilder html = new StringBuilder();
        try {
            Log.v("ConverUtil", addr + Param);
            // Only Param is URL-encoded and addr is used as given, so addr must already hold
            // everything up to the point where the encoded value goes. The log line above prints
            // the unencoded form.
            URL url = new URL(addr + URLEncoder.encode(Param, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn != null) {
                // Only the connect timeout is set here; reading the body has no timeout of its
                // own.
                conn.setConnectTimeout(10000);
                conn.setUseCaches(false);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // InputStreamReader decodes the body with the platform default charset, and
                    // the text is later re-encoded as UTF-8 for the XML parser.
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    for (;;) {
                        String line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        // readLine drops line endings, so '\n' is put back after each line before
                        // the text is parsed.
                        html.append(line + '\n');
                    }
                    br.close();
                }
                conn.disconnect();
            }
        } catch (Exception ex) {
        }

        // A strType of exactly "1" selects a single-record parse of Node1's children. Any other
        // value, null included, selects the multi-record parse that reads each Node2 element.
        if ("1".equals(strType)) {
            map = DomParse(html.toString(), Node1);
        } else {
            map = DomParseArr(html.toString(), Node1, Node2);
        }
        return map;

    }

    // DOCTYPE 선언을 막아 외부 엔티티 처리를 차단한다 (지원하지 않는 파서는 그대로 사용)
    private static void disallowDoctype(DocumentBuilderFactory factory) {
        // This feature name is specific to Xerces-based parsers. Other parsers throw
        // ParserConfigurationException, which is ignored, so parsing goes ahead with only entity
        // expansion turned off.
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
        }
        factory.setExpandEntityReferences(false);
    }

    /**
     * Reads only the direct element children of the first Node1 element, using each tag name as
     * the key and its full text content as the value; for example <r><a>1</a><c>x</c></r> with
     * Node1 "r" gives {a=1, c=x}. A later child with the same name replaces an earlier one. If
     * Node1 is absent, item(0) is null and the exception is swallowed, giving an empty map;
     * malformed XML ends the same way.
     */
    public HashMap DomParse(String xml, String Node1) {
        Document doc = null;
        HashMap map = new HashMap();
        NodeList _n = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disallowDoctype(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputStream istream = new ByteArrayInputStream(xml.getBytes("utf-8"));
            doc = builder.parse(istream);

            // 특정 태그 하위의 태그 목록 조회
            _n = doc.getElementsByTagName(Node1).item(0).getChildNodes();
            int countList = _n.getLength();
            for (int i = 0; i < countList; i++) {
                // white space between the elements is skipped, and an empty element gives ""
                if (_n.item(i).getNodeType() != Node.ELEMENT_NODE)
                    continue;
                String ItemName = _n.item(i).getNodeName().toString();
                String ItemValue = _n.item(i).getTextContent();
                map.put(ItemName, ItemValue);
            }

            return map;
        } catch (Exception ex) {

        }

        return map;
    }

    /**
     * Merges every Node2 record into one map in which each tag name maps to its values in document
     * order, joined by commas; for example two records <x>1</x> and <x>2</x> give x="1,2". Node2
     * elements are found anywhere in the document, not only under Node1.
     */
    public HashMap DomParseArr(String xml, String Node1, String Node2) {
        Document doc = null;
        HashMap map = new HashMap();
        NodeList _n = null;
        NodeList _nn = null;
        NodeList arr = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disallowDoctype(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputStream istream = new ByteArrayInputStream(xml.getBytes("utf-8"));
            doc = builder.parse(istream);

            // 특정 태그 하위의 태그 목록 조회
            arr = doc.getElementsByTagName(Node1);
            // The record loop runs once per child node of the first Node1 element, whitespace text
            // nodes included. Once z passes the number of Node2 elements, item(z) is null, the
            // exception is caught below and the values merged so far are returned.
            _nn = arr.item(0).getChildNodes();
            int countListArr = _nn.getLength();
            // Both branches return the same map, so a Node1 element with no children simply yields
            // an empty map.
            if (countListArr > 0) {
                for (int z = 0; z < countListArr; z++) {
                    NodeList upmaxPOIData = doc.getElementsByTagName(Node2);
                    _n = upmaxPOIData.item(z).getChildNodes();
                    int countList = _n.getLength();
                    for (int i = 0; i < countList; i++) {
                        if (_n.item(i).getNodeType() != Node.ELEMENT_NODE)
                            continue;
                        String ItemName = _n.item(i).getNodeName().toString();
                        String ItemValue = _n.item(i).getTextContent();
                        // A name seen before gets "," and the new value appended to its stored
                        // string; the first occurrence is stored as it is.
                        if (map.containsKey(ItemName)) {
                            String ItemTempValue = map.get(ItemName).toString();
                            map.remove(ItemName);
                            ItemTempValue = ItemTempValue + "," + ItemValue;
                            map.put(ItemName, ItemTempValue);
                        } else {
                            map.put(ItemName, ItemValue);
                        }
                    }
                }

                return map;
            } else {
                return map;
            }

        } catch (Exception ex) {

        }

        return map;
    }

    /**
     * Performs the same merge as the three-argument form, with the tag names fixed to
     * ArrayOfupmaxPOIData and upmaxPOIData. Here every child node is read without the element-type
     * check, and its value is taken from its first child's node value.
     */
    public HashMap DomParseArr(String xml) {
        Document doc = null;
        HashMap map = new HashMap();
        NodeList _n = null;
        NodeList _nn = null;
        NodeList arr = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disallowDoctype(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputStream istream = new ByteArrayInputStream(xml.getBytes("utf-8"));
            doc = builder.parse(istream);

            // 특정 태그 하위의 태그 목록 조회
            arr = doc.getElementsByTagName("ArrayOfupmaxPOIData");
            _nn = arr.item(0).getChildNodes();
            int countListArr = _nn.getLength();
            for (int z = 0; z < countListArr; z++) {
                NodeList upmaxPOIData = doc.getElementsByTagName("upmaxPOIData");
                _n = upmaxPOIData.item(z).getChildNodes();
                int countList = _n.getLength();
                for (int i = 0; i < countList; i++) {
                    String ItemName = _n.item(i).getNodeName().toString();
                    // A child with no first child, such as a whitespace text node or an empty
                    // element, makes getFirstChild() null. The catch below then returns whatever
                    // was merged up to that point.
                    String ItemValue = _n.item(i).getFirstChild().getNodeValue().toString();
                    if (map.containsKey(ItemName)) {
                        String ItemTempValue = map.get(ItemName).toString();
                        map.remove(ItemName);
                        ItemTempValue = ItemTempValue + "," + ItemValue;
                        map.put(ItemName, ItemTempValue);
                    } else {
                        map.put(ItemName, ItemValue);
                    }
                }
            }

            return map;
        } catch (Exception ex) {

        }

        return map;
    }

    /**
     * Reads this layout: bytes 0 to 7 are skipped, byte 8 is the block count and byte 9 the item
     * count per block, and from offset 10 each item is a 10-byte name, one length byte and that
     * many value bytes. All blocks write into one map, so a name repeated in a later block
     * replaces the earlier value.
     */
    public HashMap ConvertData(byte[] Bytes) {
        HashMap map = new HashMap();

        byte[] itemTypeByte;
        String itemType;
        byte[] itemValueByte;
        String itemValue = null;

        if (Bytes.length < 10) {
            return map;
        }

        // Java bytes are signed, so a count byte above 127 reads as negative and its loop never
        // runs.
        int blockCount = Bytes[8];
        int itemCount = Bytes[9];
        int itemLen = 0;

        int nIndex = 10;
        for (int i = 0; i < blockCount; i++) {
            for (int j = 0; j < itemCount; j++) {
                // The name spans nIndex to nIndex+9 and the length byte sits at nIndex+10, so this
                // check makes sure both are present before either is read.
                if (nIndex + 10 >= Bytes.length) {
                    return map;
                }
                // 항목이름
                itemTypeByte = new byte[10];
                for (int k = 0; k < 10; k++) {
                    itemTypeByte[k] = Bytes[nIndex + k];
                }
                itemType = ByteToString(itemTypeByte);
                itemType = itemType.trim();
                nIndex += 10;
                // 항목 길이
                itemLen = Bytes[nIndex];
                nIndex++;
                // Rejects a length byte of 128 or more, which reads as negative, and a value that
                // would run past the end. Either case stops decoding and returns the items read so
                // far.
                if (itemLen < 0 || nIndex + itemLen > Bytes.length) {
                    return map;
                }
                // 항목 값
                itemValueByte = new byte[itemLen];
                for (int l = 0; l < itemLen; l++) {
                    itemValueByte[l] = Bytes[nIndex + l];
                }

                // Length decides the type before the name does: 1 byte is a signed number, 2, 4
                // and 8 bytes are little-endian integers, and only other lengths reach the ADDRESS
                // or plain-text cases. For example the name "TEMP" padded to 10 bytes, then length
                // 0x02 and bytes 0x34 0x12, gives TEMP="4660".
                if (itemLen == 1) {
                    itemValue = Integer.toString(itemValueByte[0]);
                } else if (itemLen == 2) {
                    itemValue = Short.toString(ByteToShort(itemValueByte));
                } else if (itemLen == 4) {
                    itemValue = Integer.toString(ByteToInt(itemValueByte));
                } else if (itemLen == 8) {
                    itemValue = Long.toString(ByteToLong(itemValueByte));
                } else if (itemType.equals("ADDRESS")) {
                    try {
                        itemValue = new String(itemValueByte, "EUC-KR");
                    } catch (UnsupportedEncodingException e) {
                        // On this exception itemValue is left unchanged, so the entry gets the
                        // previous item's value, or null if there was none.
                        e.printStackTrace();
                    }
                } else {
                    itemValue = ByteToString(itemValueByte);
                }

                nIndex += itemLen;
                map.put(itemType, itemValue);
            }
        }

        return map;
    }

    /**
     * Uses ConvertData's 10-byte header, but only block 0 uses the header item count; each later
     * block starts with its own count byte followed by its items. Blocks 0 and 1 store values
     * directly, and blocks 2 onward append "," and the value to what was stored; for example
     * USERNM A in block 1 and B in block 2 give USERNM="A,B".
     */
    public HashMap ConvertDataArr(byte[] Bytes) {
        HashMap map = new HashMap();

        byte[] itemTypeByte;
        String itemType;
        byte[] itemValueByte;
        String itemValue = null;

        if (Bytes.length < 10) {
            return map;
        }

        int blockCount = Bytes[8];
        int itemCount = Bytes[9];
        int itemLen = 0;

        int nIndex = 10;
        for (int i = 0; i < blockCount; i++) {
            if (i == 0) {
                for (int j = 0; j < itemCount; j++) {
                    if (nIndex + 10 >= Bytes.length) {
                        return map;
                    }
                    // 항목이름
                    itemTypeByte = new byte[10];
                    for (int k = 0; k < 10; k++) {
                        itemTypeByte[k] = Bytes[nIndex + k];
                    }
                    itemType = ByteToString(itemTypeByte);
                    itemType = itemType.trim();
                    nIndex += 10;
                    // 항목 길이
                    itemLen = Bytes[nIndex];
                    nIndex++;
                    if (itemLen < 0 || nIndex + itemLen > Bytes.length) {
                        return map;
                    }
                    // 항목 값
                    itemValueByte = new byte[itemLen];
                    for (int l = 0; l < itemLen; l++) {
                        itemValueByte[l] = Bytes[nIndex + l];
                    }
                    // Unlike ConvertData, a one-byte value here is read as text, and no name in
                    // block 0 is decoded as EUC-KR.
                    if (itemLen == 2) {
                        itemValue = Short.toString(ByteToShort(itemValueByte));
                    } else if (itemLen == 4) {
                        itemValue = Integer.toString(ByteToInt(itemValueByte));
                    } else if (itemLen == 8) {
                        itemValue = Long.toString(ByteToLong(itemValueByte));
                    } else {
                        itemValue = ByteToString(itemValueByte);
                    }

                    nIndex += itemLen;
                    map.put(itemType, itemValue);
                }
            } else if (i > 0) {
                if (nIndex >= Bytes.length) {
                    return map;
                }
                // The count is read once from the block's first byte, and that byte is skipped
                // only when z is 0. A count of zero therefore leaves nIndex on the same byte, and
                // the next block reads it as its count again.
                for (int z = 0, count = Bytes[nIndex]; nIndex < Bytes.length && z < count; z++) {
                    if (z == 0)
                        nIndex++;
                    if (nIndex + 10 >= Bytes.length) {
                        return map;
                    }
                    // 항목이름
                    itemTypeByte = new byte[10];
                    for (int k = 0; k < 10; k++) {
                        itemTypeByte[k] = Bytes[nIndex + k];
                    }
                    itemType = ByteToString(itemTypeByte);
                    itemType = itemType.trim();
                    nIndex += 10;
                    // 항목 길이
                    itemLen = Bytes[nIndex];
                    nIndex++;
                    if (itemLen < 0 || nIndex + itemLen > Bytes.length) {
                        return map;
                    }
                    // 항목 값
                    itemValueByte = new byte[itemLen];
                    for (int l = 0; l < itemLen; l++) {
                        itemValueByte[l] = Bytes[nIndex + l];
                    }
                    if (itemLen == 2) {
                        itemValue = Short.toString(ByteToShort(itemValueByte));
                    } else if (itemLen == 4) {
                        itemValue = Integer.toString(ByteToInt(itemValueByte));
                    } else if (itemLen == 8) {
                        itemValue = Long.toString(ByteToLong(itemValueByte));
                    } else if (itemType.equals("USERNM")) {
                        try {
                            itemValue = new String(itemValueByte, "EUC-KR");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        itemValue = ByteToString(itemValueByte);
                    }

                    nIndex += itemLen;

                    // Block 1 overwrites any block-0 entry with the same name. From block 2 on, a
                    // name that is absent from the map gives "null," before the value, because
                    // map.get returns null.
                    if (i == 1) {
                        map.put(itemType, itemValue);
                    } else {
                        String tmpItemValue = (String) map.get(itemType);
                        itemValue = tmpItemValue + "," + itemValue;
                        map.remove(itemType);
                        map.put(itemType, itemValue);
                    }
                }
            }
        }

        return map;
    }

    /**
     * 고정길이의 String 값을 ByteArray로 변환한다.
     * 
     * @param strValue
     *            변환할 String 값
     * @param nSize
     *            byte[]배열의 길이 고정
     * @return ByteArray 형 변환 결과
     */
    public byte[] StringToByte(String strValue, int nSize) {
        // 할당할 버퍼
        ByteBuffer buff = ByteBuffer.allocate(nSize);

        // getBytes uses the platform default charset, and the buffer starts zero-filled. A shorter
        // string is padded with zero bytes, so "AB" with nSize 4 gives 41 42 00 00, while a string
        // longer than nSize makes put throw BufferOverflowException.
        byte[] bytes = strValue.getBytes();
        buff.put(bytes);
        byte[] rtnByte = buff.array();

        return rtnByte;
    }

    /**
     * 2byte 의 short 값을 ByteArray(2byte)로 변환한다.
     * 
     * @param nValue
     *            변환할 2byte short 형 값
     * @return ByteArray 형 변환 결과
     */
    public byte[] ShortToByte(short nValue) {
        // short형 버퍼를 할당
        ByteBuffer buff = ByteBuffer.allocate(2);
        // 버퍼에 값을 short로 변환
        buff.putShort(nValue);
        // 버퍼 순서는 리틀엔디안 방식
        buff.order(ByteOrder.LITTLE_ENDIAN);

        // 결과 바이틀 배열 생성
        byte[] bytes = buff.array();
        // putShort wrote big-endian bytes, the buffer's default order, and the order call made
        // after it does not change them. The bytes are therefore swapped by hand into
        // little-endian, so 0x1234 becomes {0x34, 0x12}.
        byte[] rtnByte = { bytes[1], bytes[0] };

        return rtnByte;
    }

    /**
     * 4byte 의 int 값을 ByteArray(4byte)로 변환한다.
     * 
     * @param nValue
     *            변환할 4byte int 형 값
     * @return ByteArray 형 변환 결과
     */
    public byte[] IntToByte(int nValue) {
        // int 형 버퍼를 할당
        ByteBuffer buff = ByteBuffer.allocate(4);
        // 버퍼에 값을 Int형으로 변환
        buff.putInt(nValue);
        // 버퍼 순서는 리틀엔디안 방식
        buff.order(ByteOrder.LITTLE_ENDIAN);

        // 결과 바이틀 배열 생성
        byte[] bytes = buff.array();
        // Applies the same reversal as ShortToByte to four bytes, so 0x01020304 becomes {0x04,
        // 0x03, 0x02, 0x01}.
        byte[] rtnByte = { bytes[3], bytes[2], bytes[1], bytes[0] };

        return rtnByte;
    }

    /**
     * 8byte 의 long 값을 ByteArray(8byte)로 변환한다.
     * 
     * @param nValue
     *            변환할 8byte long 형 값
     * @return ByteArray 형 변환 결과
     */
    public byte[] LongToByte(long nValue) {
        // long 형 버퍼를 할당
        ByteBuffer buff = ByteBuffer.allocate(8);
        // 버퍼에 값을 long형으로 변환
        buff.putLong(nValue);
        // 버퍼 순서는 리틀엔디안 방식
        buff.order(ByteOrder.LITTLE_ENDIAN);

        // 결과 바이틀 배열 생성
        byte[] bytes = buff.array();
        // Reverses all eight big-endian bytes into the little-endian order that ByteToLong reads
        // back.
        byte[] rtnByte = { bytes[7], bytes[6], bytes[5], bytes[4],
                bytes[3], bytes[2], bytes[1], bytes[0] };

        return rtnByte;
    }

    /**
     * byte 배열을 String으로 변환한다.
     * 
     * @param buff
     *            변환할 byte 배열
     * @return String 형 변환 결과
     */
    public String ByteToString(byte[] buff) {
        // Decodes with the platform default charset. Zero padding stays in the string as NUL
        // characters, which String.trim removes because it strips every character up to U+0020.
        return new String(buff, 0, buff.length);
    }

    /**
     * 바이트 배열(2byte)을 short 형식 값으로 변환한다.
     * 
     * @param rbuff
     *            바이트 배열(2byte)
     * @return short 형식 변환 결과
     */
    public short ByteToShort(byte[] rbuff) {
        // Reversing the first two bytes and reading them big-endian is the same as reading them as
        // little-endian, so {0x34, 0x12} gives 0x1234 = 4660. Bytes past the second are ignored,
        // and a shorter array throws.
        byte[] realBuff = { rbuff[1], rbuff[0] };
        ByteBuffer buff = ByteBuffer.wrap(realBuff);
        buff.order(ByteOrder.BIG_ENDIAN);

        short nValue = buff.getShort();

        return nValue;
    }

    /**
     * 바이트 배열(4byte)을 int 형식 값으로 변환한다.
     * 
     * @param rbuff
     *            바이트 배열(4byte)
     * @return int 형식 변환 결과
     */
    public int ByteToInt(byte[] rbuff) {
        // Reads the first four bytes as little-endian, so {0x04, 0x03, 0x02, 0x01} gives
        // 0x01020304 = 16909060. A set high bit in the last byte yields a negative int.
        byte[] realBuff = { rbuff[3], rbuff[2], rbuff[1], rbuff[0] };
        ByteBuffer buff = ByteBuffer.wrap(realBuff);
        buff.order(ByteOrder.BIG_ENDIAN);

        int nValue = buff.getInt();

        return nValue;
    }

    /**
     * 바이트 배열(8byte)을 long 형식 값으로 변환한다.
     * 
     * @param rbuff
     *            바이트 배열(8byte)
     * @return long 형식 변환 결과
     */
    public long ByteToLong(byte[] rbuff) {
        // Reads the first eight bytes as little-endian, the inverse of LongToByte.
        byte[] realBuff = { rbuff[7], rbuff[6], rbuff[5], rbuff[4], rbuff[3],
                rbuff[2], rbuff[1], rbuff[0] };
        ByteBuffer buff = ByteBuffer.wrap(realBuff);
        buff.order(ByteOrder.BIG_ENDIAN);

        long nValue = buff.getLong();

        return nValue;
    }

    /**
     * 주행정보 코드를 문자로 변환한다.
     * 
     * @param infoCode
     *            주행정보 코드
     * @return 주행정보 문자
     */
    public String InfoCode(String infoCode) {
        String rtnValue = "";

        // Integer.parseInt throws NumberFormatException for null or non-numeric text, and nothing
        // here catches it. Codes 1, 2 and 28 share one label, and codes outside 0 to 44 fall to
        // the default label, which is written with a space, unlike code 0's.
        switch (Integer.parseInt(infoCode)) {
            case 0:
                rtnValue = "안내없음";
                break;
            case 1:
                rtnValue = "직진";
                break;
            case 2:
                rtnValue = "직진";
                break;
            case 3:
                rtnValue = "2시방향";
                break;

            case 4:
                rtnValue = "우회전";
                break;
            case 5:
                rtnValue = "4시방향";
                break;
            case 6:
                rtnValue = "8시방향";
                break;
            case 7:
                rtnValue = "좌회전";
                break;
            case 8:
                rtnValue = "10시방향";
                break;
            case 9:
                rtnValue = "U턴";
                break;
            case 10:
                rtnValue = "고가도로 진입";
                break;
            case 11:
                rtnValue = "고가도로 옆길";
                break;
            case 12:
                rtnValue = "지하차도 진입";
                break;

            case 13:
                rtnValue = "지하차도 옆길";
                break;
            case 14:
                rtnValue = "삼거리/분기점 좌측";
                break;
            case 15:
                rtnValue = "삼거리/분기점 우측";
                break;
            case 16:
                rtnValue = "직진방향 고속도로 진입";
                break;
            case 17:
                rtnValue = "직진방향 도시고속도로 진입";
                break;
            case 18:
                rtnValue = "오른쪽방향 고속도로 진입";
                break;
            case 19:
                rtnValue = "오른쪽방향 도시고속도로 진입";
                break;
            case 20:
                rtnValue = "왼쪽방향 고속도로 진입";
                break;

            case 21:
                rtnValue = "왼쪽방향 도시고속도로 진입";
                break;
            case 22:
                rtnValue = "오른쪽방향 출구";
                break;
            case 23:
                rtnValue = "왼쪽방향 출구";
                break;
            case 24:
                rtnValue = "분기점에서 직진";
                break;
            case 25:
                rtnValue = "분기점에서 왼쪽";
                break;
            case 26:
                rtnValue = "분기점에서 오른쪽";
                break;
            case 27:
                rtnValue = "교차로내";
                break;
            case 28:
                rtnValue = "직진";
                break;

            case 29:
                rtnValue = "전방 톨게이트";
                break;
            case 30:
                rtnValue = "전방 터널";
                break;
            case 31:
                rtnValue = "로터리 진입";
                break;
            case 32:
                rtnValue = "로터리 출구";
                break;
            case 33:
                rtnValue = "로터리 1시방향";
                break;
            case 34:
                rtnValue = "로터리 2시방향";
                break;
            case 35:
                rtnValue = "로터리 3시방향";
                break;
            case 36:
                rtnValue = "로터리 4시방향";
                break;
            case 37:
                rtnValue = "로터리 5시방향";
                break;
            case 38:
                rtnValue = "로터리 6시방향";
                break;

            case 39:
                rtnValue = "로터리 7시방향";
                break;
            case 40:
                rtnValue = "로터리 8시방향";
                break;
            case 41:
                rtnValue = "로터리 9시방향";
                break;
            case 42:
                rtnValue = "로터리 10시방향";
                break;
            case 43:
                rtnValue = "로터리 11시방향";
                break;
            case 44:
                rtnValue = "로터리 12시방향";
                break;

            default:
                rtnValue = "안내 없음";
                break;
        }
        return rtnValue;
    }

    /**
     * 시,분,초가 한자리일때 자리수를 맞운다.
     * 
     * @param strValue
     *            시,분,초 값
     * @return 자리수가 맞춰진 시,분,초
     */
    public String zeroPlus(String strValue) {
        String rtnValue = "";

        // Only a single character is padded, so "5" gives "05", while "", "12" and "123" come back
        // unchanged. A null argument throws NullPointerException.
        if (strValue.length() == 1) {
            rtnValue = "0" + strValue;
        } else {
            rtnValue = strValue;
        }

        return rtnValue;
    }
}
