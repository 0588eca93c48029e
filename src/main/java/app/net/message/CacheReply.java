/*
 * Defines a protobuf-nano reply message with an optional header in field 1 and an optional Extras
 * message in field 2. computeSerializedSize and writeTo handle only the non-null fields.
 * parseFields reads tags until the input ends and creates each nested object when its field first
 * appears. Extras declares no fields, so parsing it consumes and discards whatever its body
 * contains.
 */
package app.net.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CacheReply extends MessageNano {

   public com.client.protocol.common.Header header;
   public CacheReply.Extras info;

   public CacheReply() {
      this.clear();
   }

   public CacheReply clear() {
      this.header = null;
      this.info = null;
      this.cachedSize = -1;
      return this;
   }

   @Override
   protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      com.client.protocol.common.Header header = this.header;
      if (header != null) {
         size += CodedOutputByteBufferNano.computeMessageSize(1, header);
      }

      CacheReply.Extras info = this.info;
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
      com.client.protocol.common.Header header = this.header;
      if (header != null) {
         output.writeMessage(1, header);
      }

      CacheReply.Extras info = this.info;
      if (info != null) {
         output.writeMessage(2, info);
      }

      super.writeTo(output);
   }

   public CacheReply parseFields(CodedInputByteBufferNano input) throws IOException {
      while(true) {
         int tag = input.readTag();
         if (tag == 0) {
            return this;
         }

         // 10 and 18 are fields 1 and 2 with the length-delimited wire type. An existing header or
         // info object is reused, so repeated occurrences are merged into it.
         if (tag != 10) {
            if (tag != 18) {
               if (!WireFormatNano.parseUnknownField(input, tag)) {
                  return this;
               }
            } else {
               if (this.info == null) {
                  this.info = new CacheReply.Extras();
               }

               input.readMessage(this.info);
            }
         } else {
            if (this.header == null) {
               this.header = new com.client.protocol.common.Header();
            }

            input.readMessage(this.header);
         }
      }
   }

   /**
    * Has no fields of its own, so its serialized body is empty and any content found inside it
    * while parsing is skipped.
    */
   public static final class Extras extends MessageNano {

      public Extras() {
         this.clear();
      }

      public CacheReply.Extras clear() {
         this.cachedSize = -1;
         return this;
      }

      @Override
      public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
         this.parseFields(input);
         return this;
      }

      public CacheReply.Extras parseFields(CodedInputByteBufferNano input) throws IOException {
         int tag;
         // Every tag is passed to parseUnknownField to be skipped; the loop ends at end of input
         // (tag 0) or when that call returns false.
         do {
            tag = input.readTag();
            if (tag == 0) {
               break;
            }
         } while(WireFormatNano.parseUnknownField(input, tag));

         return this;
      }
   }
}
