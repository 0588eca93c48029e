/*
 * Registers the com.jalviza library's mapper in the constructor, so lookups for that library's
 * layouts resolve through it.
 */
package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil creates, which the data-binding compiler would
 * generate; it hands the layouts on to the jalviza library's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.jalviza.DataBinderMapperImpl());
  }
}
