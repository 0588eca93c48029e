/*
 * Record pairs an optional Header (field 1) with an optional Index body (field 2), and Index in
 * turn holds a repeated list of name/value Key entries plus an int version. Each class writes only
 * fields that differ from their default, and computeSerializedSize mirrors writeTo field by field
 * so the length prefix written for a nested message matches its bytes. Parsing runs top down: each
 * mergeFields loop reads a tag, hands nested messages to readMessage, which bounds the input to
 * that message's length and parses it, and stops on tag 0. Key arrays start as one shared empty
 * array from Key.getEmpty.
 */
package app.net.message;

import com.client.protocol.common.Header;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Record extends MessageNano {

    public Header header;
    /**
     * body
     */
    public Index index;

    public Record() {
        clear();
    }

    public Record clear() {
        this.header = null;
        this.index = null;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (index != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, index);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        mergeFields(input);
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (index != null) {
            output.writeMessage(2, index);
        }
        super.writeTo(output);
    }

    public Record mergeFields(
            CodedInputByteBufferNano input)
            throws IOException {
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
                    if (header == null) {
                        header = new Header();
                    }
                    input.readMessage(header);
                    break;
                }
                case 18: {
                    // Reusing the existing Index makes a second field 2 merge into it: its keys
                    // are appended and a later version overwrites the earlier one.
                    if (index == null) {
                        index = new Index();
                    }
                    input.readMessage(index);
                    break;
                }
            }
        }
    }

    /**
     * 索引消息内容
     */
    public static final class Index extends MessageNano {
        /**
         * Null elements in keys are skipped on write; a version of 0 is the default and is not
         * written.
         */
        public Key[] keys;
        public int version;

        public Index() {
            clear();
        }

        public Index clear() {
            // Every cleared Index shares the same zero-length array; merging builds a new array
            // instead of writing into it.
            keys = Key.getEmpty();
            version = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each Key is a separate field-1 entry with its own tag and length prefix; null slots
            // add nothing.
            if (keys != null && keys.length > 0) {
                for (int i = 0; i < keys.length; i++) {
                    Key element = keys[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                }
            }
            if (version != 0) {
                // A negative version is sign-extended as a varint and costs ten bytes plus the
                // tag.
                size += CodedOutputByteBufferNano.computeInt32Size(2, version);
            }
            return size;
        }

        @Override
        public MessageNano mergeFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            mergeFields(input);
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (keys != null && keys.length > 0) {
                for (int i = 0; i < keys.length; i++) {
                    Key element = keys[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            if (version != 0) {
                output.writeInt32(2, version);
            }
            super.writeTo(output);
        }

        public Index mergeFields(
                CodedInputByteBufferNano input)
                throws IOException {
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
                        // getRepeatedFieldArrayLength counts the unbroken run of tag-10 entries
                        // starting with this one and rewinds to the current position, so the array
                        // grows once per run instead of once per element.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = keys == null ? 0 : keys.length;
                        // Example: with 2 keys already held and a run of 3 entries, newArray has 5
                        // slots, slots 0 and 1 are copied, and slots 2 to 4 receive the new keys.
                        Key[] newArray = new Key[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(keys, 0, newArray, 0, i);
                        }
                        // Every element but the last is followed by the same tag, which must be
                        // consumed before the next readMessage; the tag after the last element
                        // belongs to the outer loop and is read there.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Key();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // Last one without readTag.
                        newArray[i] = new Key();
                        input.readMessage(newArray[i]);
                        keys = newArray;
                        break;
                    }
                    case 16: {
                        // Tag 16 is field 2 as a varint; a later occurrence overwrites the earlier
                        // version.
                        version = input.readInt32();
                        break;
                    }
                }
            }
        }

        public static final class Key extends MessageNano {

            /**
             * Volatile so the double-checked initialisation in getEmpty publishes the fully built
             * array to other threads.
             */
            private static volatile Key[] cachedEmpty;
            public String name;
            public String value;

            public Key() {
                clear();
            }

            public static Key[] getEmpty() {
                if (cachedEmpty == null) {
                    // Locks on the library's shared lazy-init lock and re-checks inside it, so
                    // concurrent first calls still end up returning one array.
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (cachedEmpty == null) {
                            cachedEmpty = new Key[0];
                        }
                    }
                }
                return cachedEmpty;
            }

            /**
             * Both strings start empty rather than null; computeSerializedSize and writeTo call
             * equals on them, so assigning null to either would fail there.
             */
            public Key clear() {
                name = "";
                value = "";
                cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // An empty name or value is the default and is omitted, so a Key with both empty
                // has a size of zero yet still costs two bytes as an Index entry.
                if (!this.name.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
                }
                if (!this.value.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
                }
                return size;
            }

            @Override
            public MessageNano mergeFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                mergeFields(input);
                return this;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (!this.name.equals("")) {
                    output.writeString(1, this.name);
                }
                if (!this.value.equals("")) {
                    output.writeString(2, this.value);
                }
                super.writeTo(output);
            }

            public Key mergeFields(
                    CodedInputByteBufferNano input)
                    throws IOException {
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
                            // Tag 10 is name and tag 18 is value, both length-delimited strings;
                            // if either repeats, the last one read is kept.
                            this.name = input.readString();
                            break;
                        }
                        case 18: {
                            this.value = input.readString();
                            break;
                        }
                    }
                }
            }
        }
    }
}
