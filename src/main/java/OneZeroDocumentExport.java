/*
 * Resource bundle class whose lookups go to the XML bundle XOneZeroDocumentExport.
 */
import com.pelsavio.l10n.ResourceBundleSupport;

public class OneZeroDocumentExport extends ResourceBundleSupport {}
