/*
 * Reads and writes a protobuf nano message with a Header in field 1 and a TagList body in field 2,
 * and TagList holds a repeated string field. The envelope writes each sub-message only when
 * non-null. TagList writes one field-1 entry per non-null string, so null entries vanish and the
 * order of the rest is kept. Parsing runs from mergeFrom through mergeFields on both levels. Each
 * run of consecutive string entries is appended after the strings already held, so a message can
 * spread its tags over several runs and still decode to one array.
 */
package app.net.message;

import com.client.protocol.common.Header;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with a header (field 1) and a {@link TagList} body (field 2).
 */
public final class TagListEnvelope extends MessageNano {

    public Header header;

    public TagList body;

    public TagListEnvelope() {
        clear();
    }

    public TagListEnvelope clear() {
        header = null;
        body = null;
        // Invalidates the cached size so that the next size query counts the cleared fields rather
        // than stale ones.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (body != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, body);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input)
            throws IOException {
        return mergeFields(input);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (body != null) {
            output.writeMessage(2, body);
        }
        super.writeTo(output);
    }

    /**
     * Reads fields from the stream until the end of the message.
     */
    public TagListEnvelope mergeFields(CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag 10 is field 1 and tag 18 is field 2, both length-delimited. Tag 0 is returned
            // when the input or the nested limit runs out.
            switch (tag) {
                case 0:
                    // Done.
                    return this;

                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        // End-group tag; stop here.
                        return this;
                    }
                    break;
                }

                case 10:
                    {
                        if (header == null) {
                            header = new Header();
                        }
                        input.readMessage(header);
                        break;
                    }

                case 18:
                    {
                        // The body is created only once, so a second field-2 entry adds its
                        // strings to the same TagList.
                        if (body == null) {
                            body = new TagList();
                        }
                        input.readMessage(body);
                        break;
                    }
            }
        }
    }

    /**
     * A repeated string field (field 1).
     */
    public static final class TagList extends MessageNano {

        /**
         * Starts as WireFormatNano.EMPTY_STRING_ARRAY and is replaced with a longer copy for each
         * run of entries read.
         */
        public String[] tags;

        public TagList() {
            clear();
        }

        public TagList clear() {
            tags = WireFormatNano.EMPTY_STRING_ARRAY;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Null strings are skipped both here and in writeTo. The count below therefore covers
            // only strings that are actually written.
            if (tags != null && tags.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < tags.length; i++) {
                    String element = tags[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano
                                .computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                // Each written string has a one-byte tag, because tag 10 fits in a single varint
                // byte. For example, {"a", "bc"} gives payloads of 2 and 3 bytes, including their
                // length prefixes, plus 2 tag bytes, 7 in all.
                size += 1 * dataCount;
            }
            return size;
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            return mergeFields(input);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (tags != null && tags.length > 0) {
                for (int i = 0; i < tags.length; i++) {
                    String element = tags[i];
                    // Writing the nulls would break the count made in computeSerializedSize, so
                    // they are left out.
                    if (element != null) {
                        output.writeString(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Reads fields from the stream until the end of the message.
         */
        public TagList mergeFields(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // Done.
                        return this;

                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            // End-group tag; stop here.
                            return this;
                        }
                        break;
                    }

                    case 10:
                        {
                            // Counts the consecutive field-1 entries starting at the current
                            // position, including the one just tagged, and then rewinds to the
                            // first of them.
                            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                            int i = tags == null ? 0 : tags.length;
                            // For example, 1 string already held plus a run of 2 gives a 3-slot
                            // array, with the old string copied into slot 0.
                            String[] newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(tags, 0, newArray, 0, i);
                            }
                            // Reads every string of the run except the last. readTag after each
                            // one consumes the next field-1 tag, which the counting step has
                            // already confirmed.
                            for (; i < newArray.length - 1; i++) {
                                newArray[i] = input.readString();
                                input.readTag();
                            }
                            // Last one without readTag.
                            newArray[i] = input.readString();
                            // The last string was read without consuming a tag, leaving the
                            // following tag for the outer loop's readTag.
                            tags = newArray;
                            break;
                        }
                }
            }
        }
    }

}
