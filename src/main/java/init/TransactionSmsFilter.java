package init;

import java.util.regex.Pattern;

/** Tells a bank's transaction SMS from other messages. */
public abstract class TransactionSmsFilter {
    /** A word that a Persian (or English) bank message uses for money moving or a balance. */
    private static final Pattern TRANSACTION_WORD = Pattern.compile(
            "برداشت|واریز|خرید|انتقال|مانده|موجودی|مبلغ|ریال|تومان|پرداخت|بستانکار|بدهکار"
                    + "|(?i:withdraw|deposit|purchase|balance|amount|rial)");
    /** An amount: at least three digits, Persian or ASCII, with optional thousands separators. */
    private static final Pattern AMOUNT = Pattern.compile("[0-9۰-۹٠-٩]{1,3}([,،٬][0-9۰-۹٠-٩]{3})+|[0-9۰-۹٠-٩]{3,}");

    public static boolean isTransactionSms(String body) {
        return body != null && TRANSACTION_WORD.matcher(body).find() && AMOUNT.matcher(body).find();
    }
}
