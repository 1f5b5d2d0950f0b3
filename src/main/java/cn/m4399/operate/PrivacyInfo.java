package cn.m4399.operate;

/**
 * The privacy sentence of the one-key login page: a template (inline, else a string resource) with
 * one slot per piece. An operator piece stands for the carrier's own terms; a pair is one of the
 * game's documents (its name and its link).
 */
public class PrivacyInfo {
    private final String template;
    private final int templateRes;
    private final PrivacyPiece[] pieces;

    public PrivacyInfo(String template, int templateRes, PrivacyPiece... pieces) {
        this.template = template;
        this.templateRes = templateRes;
        this.pieces = pieces;
    }

    public PrivacyPiece[] getPieces() {
        return pieces;
    }

    public String getTemplate() {
        return template;
    }

    public int getTemplateRes() {
        return templateRes;
    }

    public static class PrivacyPiece {
        private final String label;
        private final int color;

        PrivacyPiece(String label, int color) {
            this.label = label;
            this.color = color;
        }

        public String getLabel() {
            return label;
        }

        public int getColor() {
            return color;
        }
    }

    public static class OperatorPiece extends PrivacyPiece {
        public OperatorPiece(int color) {
            super("", color);
        }
    }

    public static class PrivacyPair extends PrivacyPiece {
        private final String name;
        private final String url;

        // The name is the label the sentence shows; the url is where it links.
        public PrivacyPair(String name, String url, int color) {
            super(name, color);
            this.name = name;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
