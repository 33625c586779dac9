/*
 * Stand-in for the online payment gateway (a billing service) at the payment_request_link that onlinepaymentdetails gives.
 * The app POSTs api_key, order_id, amount, currency, mode, split_info (optional), hash, where
 * hash = lowercase hex SHA-512 of salt + "|" + api_key + "|" + amount + "|" + currency + "|" + mode + "|" + order_id.
 * It checks api_key and hash and always answers that the payment was not completed (unpaid): billing stays in force.
 */
package stubserver;

import java.security.MessageDigest;
import java.util.*;
import static java.nio.charset.StandardCharsets.UTF_8;

final class PaymentGateway {
    static String hash(String salt, String... values) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-512").digest((salt + "|" + String.join("|", values)).getBytes(UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    static String page(SchoolServer s, Map<String, String> p) throws Exception {
        String key = p.getOrDefault("api_key", ""), order = p.getOrDefault("order_id", ""), amount = p.getOrDefault("amount", "");
        String want = hash(SchoolServer.s(s.d.getAsJsonObject("payment"), "salt"), key, amount, p.getOrDefault("currency", ""), p.getOrDefault("mode", ""), order);
        if (!key.equals(SchoolServer.s(s.d.getAsJsonObject("payment"), "api_key")) || !want.equalsIgnoreCase(p.getOrDefault("hash", "")))
            return SchoolServer.html("Payment request refused", "<p>Invalid api_key or hash. The payment was not completed.</p><p>Status: unpaid</p>");
        String saved = s.orders.get(order);
        return SchoolServer.html("Payment not completed", "<p>Order " + SchoolServer.esc(order) + ", amount " + SchoolServer.esc(amount) + " " + SchoolServer.esc(p.get("currency"))
            + ": the payment was not completed.</p><p>Status: unpaid</p><p>" + (saved == null ? "No saved order has this id." : "Order for " + SchoolServer.esc(saved)) + "</p>");
    }
}
