/*
 * Defines a protobuf nano message that holds a Header as field 1 and a nested list of strings as
 * field 2. computeSerializedSize and writeTo must skip the same null or empty values, because
 * nested messages are written with their cached size as the length prefix. readFrom loops over
 * tags until end of input, merging repeated nested messages and appending repeated strings.
 * Because parsing adds to existing contents rather than replacing them, an instance must be reset
 * before it is reused.
 */
package app.net.message;

import com.client.protocol.common.Header;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class NameBundle extends MessageNano {

    public Header profile;
    public NameBundle.StringList names;

    public NameBundle() {
        reset();
    }

    public NameBundle reset() {
        profile = null;
        names = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (profile != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, profile);
        }
        if (names != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, names);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(final CodedInputByteBufferNano inStream) throws IOException {
        return readFrom(inStream);
    }

    @Override
    public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
        if (profile != null) {
            output.writeMessage(1, profile);
        }
        if (names != null) {
            output.writeMessage(2, names);
        }
        super.writeTo(output);
    }

    public NameBundle readFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            final int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                // Tag 10 is field 1, length-delimited. A second occurrence merges into the
                // existing profile rather than replacing it.
                case 10:
                    if (profile == null) {
                        profile = new Header();
                    }
                    input.readMessage(profile);
                    break;
                // Tag 18 is field 2, length-delimited. Repeated list messages merge, so their
                // strings accumulate in one array.
                case 18:
                    if (names == null) {
                        names = new NameBundle.StringList();
                    }
                    input.readMessage(names);
                    break;
            }
        }
    }

    public static final class StringList extends MessageNano {

        /**
         * Repeated field 1. reset sets the shared empty array rather than null, but the size and
         * write code still guard against null and skip null elements.
         */
        public String[] values;

        public StringList() {
            reset();
        }

        public NameBundle.StringList reset() {
            values = WireFormatNano.EMPTY_STRING_ARRAY;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each string costs a length varint plus its UTF-8 bytes, plus one tag byte, since tag
            // 10 fits in a single varint byte. For example, {"ab", null, "c"} gives dataSize 3 + 2
            // = 5 and dataCount 2, for 7 bytes in total. The null element is skipped here just as
            // writeTo skips it.
            if (values != null && values.length > 0) {
                int dataSize = 0;
                int dataCount = 0;
                for (int i = 0; i < values.length; ++i) {
                    final String element = values[i];
                    if (element != null) {
                        ++dataCount;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
            return size;
        }

        @Override
        public MessageNano mergeFrom(final CodedInputByteBufferNano inStream) throws IOException {
            return this.readFrom(inStream);
        }

        @Override
        public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
            // Only non-null elements are written, each under field 1, so a null entry disappears
            // on the wire and the parsed array comes back shorter.
            if (values != null && values.length > 0) {
                for (int i = 0; i < values.length; ++i) {
                    final String element = values[i];
                    if (element != null) {
                        output.writeString(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        public NameBundle.StringList readFrom(final CodedInputByteBufferNano input) throws IOException {
            while (true) {
                final int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        // Counts the consecutive tag-10 entries that start here, including the one
                        // just read, without consuming them, so the array grows only once per run.
                        final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        // New values are appended after existing ones. With 2 stored values and 3
                        // incoming, newArray has 5 slots and indices 2 to 4 are filled.
                        final int i = (values == null) ? 0 : values.length;
                        final String[] newArray = new String[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(values, 0, newArray, 0, i);
                        }
                        // After each value except the last, the next tag is consumed, and it is
                        // known to be 10. The last value is read without taking the tag after it,
                        // so the outer loop's readTag sees that tag.
                        for (int i2 = i; i2 < newArray.length - 1; ++i2) {
                            newArray[i2] = input.readString();
                            input.readTag();
                        }
                        newArray[newArray.length - 1] = input.readString();
                        values = newArray;
                        break;
                }
            }
        }
    }

}
