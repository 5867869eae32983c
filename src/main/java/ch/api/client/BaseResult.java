package ch.api.client;

/**
 * A payment method with the alias the payment server registered for it.
 */
public class BaseResult extends Credential implements Cloneable {
    public final String alias;

    public BaseResult(PaymentItem type, String alias) {
        super(type);
        this.alias = alias;
    }

    /**
     * This is a shallow copy through Object.clone. The class is Cloneable, so the AssertionError
     * is not reached.
     */
    protected BaseResult copy() {
        try {
            return (BaseResult) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public BaseResult copyResult() {
        return copy();
    }
}
