package com.client.clockpunch;

public class TagUtils {

    /**
     * Validate a tag name
     * @param tagNameCET - EditText that holds the new tag name
     * @return true if valid name, false otherwise
     */
    public static boolean validateTagName(CustomEditText tagNameCET) {
        tagNameCET.clearError();
        // Checks run in this order: empty, characters, existing name, length. Only the first
        // failure is shown. The trimmed text is written back to the field, so "  Work 1 " becomes
        // "Work 1" and passes, while "Work-1" fails on the hyphen.
        String newTagName = tagNameCET.getText().trim();
        if (newTagName.isEmpty()) {
            tagNameCET.setText("");
            tagNameCET.setError(PTApplication.getAppContext().getString(R.string.tag_name_empty));
            return false;
        }
        else { // tag is not empty
            tagNameCET.setText(newTagName);
        }
        // no special chars
        for (char c : newTagName.toCharArray()) {
            // Only letters, digits and spaces are accepted. Character.isLetterOrDigit also accepts
            // non-Latin letters.
            if (!Character.isLetterOrDigit(c) && c != ' ') {
                tagNameCET.setError(PTApplication.getAppContext().getString(R.string.add_tag_not_valid_error));
                return false;
            }
        }
        // check that tag name does not exist
        if (TagDataSource.isTagNameExists(newTagName)) {
            tagNameCET.setError(PTApplication.getAppContext().getString(R.string.add_tag_exist_error));
            return false;
        }
        // length limit
        if (newTagName.length() > PTUtils.TAG_NAME_MAX_LEN) {
            tagNameCET.setError(PTApplication.getAppContext().getString(R.string.add_tag_len_error));
            return false;
        }

        return true;
    }
}
