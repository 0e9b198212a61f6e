package androidx.databinding;

/**
 * The app's data-binding mapper that DataBindingUtil loads by this name (what a Gradle build would
 * generate): it merges the mappers of the modules that have data-binding layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // The library module's layouts can be bound only through its mapper, which is added here.
        addMapper(new com.zalberio.aflibrary.DataBinderMapperImpl());
    }
}
