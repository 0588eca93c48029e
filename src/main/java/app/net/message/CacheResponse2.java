/*
 * Models a cache response as a protobuf message: a request header in field 1 and a status
 * sub-message in field 2 that wraps a single integer code. Both classes follow the same cycle:
 * reset restores defaults and marks the cached size stale, size and write emit only fields that
 * are set, and readFrom consumes tags until the input ends.
 */
package app.net.message;

import com.client.protocol.common.Header;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CacheResponse2 extends MessageNano {

    /**
     * Wraps one int32 code in field 1. A code of 0 is not written, so its body is empty.
     */
    public static final class CacheStatus extends MessageNano {

        public CacheStatus() {
            reset();
        }

        public int code;

        public CacheStatus reset() {
            code = 0;
            // -1 marks the cached length as stale, so it is recomputed before the next write.
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.code != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
            }
            return size;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return readFrom(input);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.code != 0) {
                output.writeInt32(1, this.code);
            }
            super.writeTo(output);
        }

        /**
         * Tag 8 is field 1 encoded as a varint; a later occurrence overwrites an earlier one.
         */
        public CacheStatus readFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        this.code = input.readInt32();
                        break;
                    }
                }
            }
        }
    }

    public CacheResponse2() {
        reset();
    }

    /**
     * Null means absent; such a field adds nothing to the size and is not written.
     */
    public Header request;
    public CacheStatus status;

    public CacheResponse2 reset() {
        request = null;
        status = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.request != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.request);
        }
        if (this.status != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.status);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.request != null) {
            output.writeMessage(1, this.request);
        }
        if (this.status != null) {
            output.writeMessage(2, this.status);
        }
        super.writeTo(output);
    }

    /**
     * Tags 10 and 18 are fields 1 and 2, both length-delimited. Each sub-message is created on
     * first sight and merged into on repeats. Reading stops at tag 0 (end of input) or at an
     * end-group tag.
     */
    public CacheResponse2 readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    if (this.request == null) {
                        this.request = new Header();
                    }
                    input.readMessage(this.request);
                    break;
                }
                case 18: {
                    if (this.status == null) {
                        this.status = new CacheStatus();
                    }
                    input.readMessage(this.status);
                    break;
                }
            }
        }
    }
}
