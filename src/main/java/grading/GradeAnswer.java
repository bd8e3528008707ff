/*
 * Keeps a free-form grade and comment as the Grading result and reads them back from the stored
 * result when constructed. Each setter updates its field and rebuilds the whole Result, so the
 * latest pair always replaces what was stored.
 */
package grading;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.Results;
import com.obdadex.nsystest.model.eResult;

import test.items.TestItem;

/**
 * The grade and the comment, stored as the extras of the Grading result. A grade passes it.
 */
public class GradeAnswer extends TestItem {
    /**
     * Extra keys used both when saving and when restoring, so they must stay in step.
     */
    private static final String ANSWER = "Grade";
    private static final String COMMENT = "Comment";

    private String answer;
    private String comment;

    public GradeAnswer() {
        super(Results.Grading, Results.GroupBody, Results.GroupBody, Results.GroupBody);
        // Restores from the result already stored for this item, if any; a missing extra leaves
        // its field null.
        Result stored = getResult();
        if (stored != null) {
            answer = stored.getExtra(ANSWER) == null ? null : stored.getExtra(ANSWER).value;
            comment = stored.getExtra(COMMENT) == null ? null : stored.getExtra(COMMENT).value;
        }
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Each setter saves at once, so the stored Result always holds the current answer and comment
     * together.
     */
    public void setAnswer(String answer) {
        this.answer = answer;
        store();
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
        store();
    }

    private void store() {
        // With no answer the result is Unknown even when a comment exists; any non-null grade
        // makes it Passed.
        Result result = new Result(null == answer ? eResult.Unknown : eResult.Passed);
        // Null fields are left out of the extras, so restoring them yields null again.
        if (null != answer) result.putExtra(ANSWER, answer, R.string.lbl_grade, null);
        if (null != comment) result.putExtra(COMMENT, comment, R.string.lbl_comment, null);
        setResult(result);
    }

    /**
     * Reported available unconditionally, with no device check.
     */
    @Override
    public Boolean isAvailable() {
        return true;
    }

    @Override
    public boolean syncView() {
        return true;
    }
}
