/*
 * US English bundle class; its lookups go to the XML bundle XOneZeroDocumentExport_en_US.
 */
import com.pelsavio.l10n.ResourceBundleSupport;

public class OneZeroDocumentExport_en_US extends ResourceBundleSupport {}
