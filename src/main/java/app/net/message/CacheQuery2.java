/*
 * Defines a protobuf-nano message with two optional parts: a header in field 1, and a nested
 * Limits message in field 2 that holds one int count. To serialize, computeSerializedSize measures
 * the output and writeTo emits each set field in field-number order. To parse, parseFrom or
 * mergeFrom call parseFields, which reads tags until the input ends and creates nested messages as
 * their fields appear. A null message or a zero count is left off the wire, so it reads back as
 * the cleared default.
 */
package app.net.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CacheQuery2 extends MessageNano {

   public app.net.common.Header2 entry;
   public CacheQuery2.Limits info;

   public CacheQuery2() {
      this.clear();
   }

   public CacheQuery2 clear() {
      this.entry = null;
      this.info = null;
      // Setting cachedSize to -1 marks the serialized size as not yet computed, so the next size
      // query recalculates it instead of returning a stale value.
      this.cachedSize = -1;
      return this;
   }

   @Override
   protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      app.net.common.Header2 entry = this.entry;
      if (entry != null) {
         // computeMessageSize counts the tag, the length prefix and the nested message's own
         // encoded size together.
         size += CodedOutputByteBufferNano.computeMessageSize(1, entry);
      }

      CacheQuery2.Limits info = this.info;
      if (info != null) {
         size += CodedOutputByteBufferNano.computeMessageSize(2, info);
      }

      return size;
   }

   @Override
   public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
      this.parseFields(input);
      return this;
   }

   @Override
   public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      app.net.common.Header2 entry = this.entry;
      if (entry != null) {
         output.writeMessage(1, entry);
      }

      CacheQuery2.Limits info = this.info;
      if (info != null) {
         output.writeMessage(2, info);
      }

      super.writeTo(output);
   }

   public CacheQuery2 parseFields(CodedInputByteBufferNano input) throws IOException {
      while(true) {
         int tag = input.readTag();
         if (tag == 0) {
            return this;
         }

         // Tag 10 is field 1 with the length-delimited wire type (1 << 3 | 2), and 18 is field 2
         // in the same way. Any other tag is skipped, and a false result from parseUnknownField
         // ends parsing with the fields read so far.
         if (tag != 10) {
            if (tag != 18) {
               if (!WireFormatNano.parseUnknownField(input, tag)) {
                  return this;
               }
            } else {
               if (this.info == null) {
                  this.info = new CacheQuery2.Limits();
               }

               input.readMessage(this.info);
            }
         } else {
            // An existing entry is reused, so if field 1 appears twice in the input the second
            // copy is merged into the first object rather than replacing it.
            if (this.entry == null) {
               this.entry = new app.net.common.Header2();
            }

            input.readMessage(this.entry);
         }
      }
   }

   /**
    * Builds a fresh message and fills it from the whole byte array; malformed input surfaces as
    * InvalidProtocolBufferNanoException.
    */
   public static CacheQuery2 parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new CacheQuery2(), data);
   }

   public static final class Limits extends MessageNano {

      public int count;

      public Limits() {
         this.clear();
      }

      public CacheQuery2.Limits clear() {
         this.count = 0;
         this.cachedSize = -1;
         return this;
      }

      @Override
      protected int computeSerializedSize() {
         int size = super.computeSerializedSize();
         int count = this.count;
         // A zero count is omitted. For example, count 5 costs 2 bytes (tag 8 plus one varint
         // byte), while count 0 costs nothing and parses back as 0.
         if (count != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, count);
         }

         return size;
      }

      @Override
      public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
         this.parseFields(input);
         return this;
      }

      @Override
      public void writeTo(CodedOutputByteBufferNano output) throws IOException {
         int count = this.count;
         if (count != 0) {
            output.writeInt32(1, count);
         }

         super.writeTo(output);
      }

      public CacheQuery2.Limits parseFields(CodedInputByteBufferNano input) throws IOException {
         while(true) {
            int tag = input.readTag();
            if (tag == 0) {
               return this;
            }

            // Tag 8 is field 1 as a varint; if it occurs more than once, the last value read wins.
            if (tag != 8) {
               if (!WireFormatNano.parseUnknownField(input, tag)) {
                  return this;
               }
            } else {
               this.count = input.readInt32();
            }
         }
      }
   }
}
