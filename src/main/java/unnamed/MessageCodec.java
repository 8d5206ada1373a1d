package unnamed;

import java.nio.ByteBuffer;

import io.flutter.plugin.common.MethodCall;

/**
 * 消息与 ByteBuffer 之间的编解码
 */

public interface MessageCodec {

    /**
     * 编码 MethodCall
     * @param methodCall:MethodCall类型对象
     * @return 编码后的ByteBuffer对象
     */
    ByteBuffer encodeMessage(MethodCall methodCall);

    /**
     * 解码为 MethodCall
     * @param byteBuffer:待解码的ByteBuffer对象
     * @return MethodCall对象
     */
    MethodCall decodeMessage(ByteBuffer byteBuffer);

    /**
     * 值编码
     */
    ByteBuffer encodeValue(Object object);

    /**
     * 值解码
     */
    Object decodeValue(ByteBuffer byteBuffer);

    /**
     * 编码异常（含异常栈）
     * @param errorCode:异常编码
     * @param errorDetails:异常详情
     * @param errorStacktrace:异常栈
     */
    ByteBuffer encodeErrorWithDetails(String errorCode, String errorDetails, Object any,
                                      String errorStacktrace);

    /**
     * 编码异常
     * @param errorCode:异常编码
     * @param errorDetails:异常详细信息
     */
    ByteBuffer encodeError(String errorCode, String errorDetails, Object any);
}
