/*
 * A protobuf nano message with a header at field 1 and a Result at field 2, where Result holds a
 * single int32 status. parseFrom turns a byte array into a new instance through mergeFrom and
 * readFrom. writeTo and computeSerializedSize must skip exactly the same null or zero fields. A
 * size that disagrees with the bytes written breaks the length prefix of any message that embeds
 * this one.
 */
package app.net.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CacheResponse extends MessageNano {
   
   public Result body;
   /**
    * Field 1 uses the Header2 type, as CacheConfig does; the query, request and update messages
    * use a different header type.
    */
   public app.net.common.Header2 header;
   
   public CacheResponse() {
      
      reset();
   }
   
   public CacheResponse reset() {
      
      header = null;
      body = null;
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
   public MessageNano mergeFrom(final CodedInputByteBufferNano input) throws IOException {
      
      return readFrom(input);
   }
   
   @Override
   public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
      
      if (header != null) {
         output.writeMessage(1, header);
      }
      if (body != null) {
         output.writeMessage(2, body);
      }
      super.writeTo(output);
   }
   
   public CacheResponse readFrom(final CodedInputByteBufferNano input) throws IOException {
      
      while (true) {
         
         final int tag = input.readTag();
         switch (tag) {
            case 0:
               return this;
            default:
            {
               if (!WireFormatNano.parseUnknownField(input, tag)) {
                  return this;
               }
               break;
            }
            case 10:
            {
               if (header == null) {
                  
                  header = new app.net.common.Header2();
               }
               input.readMessage(header);
               break;
            }
            case 18:
            {
               if (body == null) {
                  
                  // The Result is created only when absent, so repeated field-2 entries merge into
                  // it, and a later status overwrites an earlier one.
                  body = new Result();
               }
               input.readMessage(body);
               break;
            }
         }
      }
   }
   
   public static CacheResponse parseFrom(final byte[] input) throws InvalidProtocolBufferNanoException {
      
      // Parses the whole array into a fresh instance; malformed input is reported as
      // InvalidProtocolBufferNanoException.
      return MessageNano.mergeFrom(new CacheResponse(), input);
   }
   
   // nested classes
   
   public static final class Result extends MessageNano {
      
      public int status;
      
      public Result() {
         
         reset();
      }
      
      public Result reset() {
         
         status = 0;
         cachedSize = -1;
         
         return this;
      }
      
      @Override
      protected int computeSerializedSize() {
         
         int size = super.computeSerializedSize();
         
         // A status of 0 is not written, so such a Result serializes to zero bytes and the body
         // appears only as its tag and a zero length.
         if (status != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, status);
         }
         return size;
      }
      
      @Override
      public MessageNano mergeFrom(final CodedInputByteBufferNano input) throws IOException {
         
         return readFrom(input);
      }
      
      @Override
      public void writeTo(final CodedOutputByteBufferNano output) throws IOException {
         
         if (status != 0) {
            // A negative status is written as a sign-extended ten-byte varint, so it costs more
            // than a small positive one.
            output.writeInt32(1, status);
         }
         super.writeTo(output);
      }
      
      public Result readFrom(final CodedInputByteBufferNano input) throws IOException {
         
         while (true) {
            
            final int tag = input.readTag();
            switch (tag) {
               case 0:
                  return this;
               default:
               {
                  if (!WireFormatNano.parseUnknownField(input, tag)) {
                     return this;
                  }
                  break;
               }
               // Tag 8 is field 1 with the varint wire type, (1 << 3) | 0.
               case 8:
               {
                  status = input.readInt32();
                  break;
               }
            }
         }
      }
   }
}
